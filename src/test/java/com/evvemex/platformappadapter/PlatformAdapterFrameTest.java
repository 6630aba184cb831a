/*
 * Checks PlatformAdapterFrame with the platform forced to PlatformOther. The checks cover where
 * registerWithAdapter places the Quit, Preferences and About items, whether clicks on them reach
 * doQuit, doPreferences and doAbout, whether the close listener reaches handleClose, and how
 * selectPlatformString picks from a choice. Each test builds a frame subclass that records the
 * name of each call in the shared calls list, so the assertions compare that list's text.
 * PlatformAdapted is a static field that every frame reads, so setUp saves it and tearDown
 * restores it.
 */
package com.evvemex.platformappadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PlatformAdapterFrame for a frame of any application, off Mac OS X. Needs a display.
 */
public class PlatformAdapterFrameTest {
    /**
     * Holds the value of the static PlatformAdapted before the test, so that later tests see the
     * platform they started with.
     */
    private int savedPlatform;
    private final List<String> calls = new ArrayList<String>();
    private PlatformAdapterFrame frame;

    @Before
    public void setUp() {
        savedPlatform = PlatformAdapterFrame.PlatformAdapted;
        PlatformAdapterFrame.PlatformAdapted = PlatformAdapterFrame.PlatformOther;
        frame = new PlatformAdapterFrame("Any") {
            @Override
            public boolean doQuit(Object event) {
                // List.add returns true, so the override both records the call and reports the
                // event as handled.
                return calls.add("quit");
            }

            @Override
            public boolean doPreferences(Object event) {
                return calls.add("preferences");
            }

            @Override
            public boolean doAbout(Object event) {
                return calls.add("about");
            }

            @Override
            public void handleClose() {
                calls.add("close");
            }
        };
    }

    @After
    public void tearDown() {
        PlatformAdapterFrame.PlatformAdapted = savedPlatform;
        frame.dispose();
    }

    @Test
    public void testItemsArePlacedAndRoutedToTheFrame() throws Exception {
        // The actions are set before registerWithAdapter runs. The next test shows that without
        // them only Quit is placed.
        frame.quitAction = frame.makeAction("Quit");
        frame.preferencesAction = frame.makeAction("Preferences");
        frame.aboutAction = frame.makeAction("About");
        JMenuBar bar = new JMenuBar();
        frame.registerWithAdapter(bar);

        // Off Mac OS X each item gets its own menu and is that menu's first entry: File holds
        // Quit, Edit holds Preferences and Help holds About.
        assertEquals(3, bar.getMenuCount());
        assertEquals("File", bar.getMenu(0).getText());
        assertSame(frame.getQuitMenuItem(), bar.getMenu(0).getItem(0));
        assertEquals("Edit", bar.getMenu(1).getText());
        assertSame(frame.getPreferencesMenuItem(), bar.getMenu(1).getItem(0));
        assertEquals("Help", bar.getMenu(2).getText());
        assertSame(frame.getAboutMenuItem(), bar.getMenu(2).getItem(0));

        // One click each, and each reaches its method once.
        SwingUtilities.invokeAndWait(() -> {
            frame.getQuitMenuItem().doClick();
            frame.getPreferencesMenuItem().doClick();
            frame.getAboutMenuItem().doClick();
        });
        // invokeAndWait has returned, so all three clicks have run their listeners, and the list
        // order matches the click order.
        assertEquals("[quit, preferences, about]", calls.toString());
    }

    @Test
    public void testWithoutActionsOnlyQuitIsPlaced() {
        JMenuBar bar = new JMenuBar();
        frame.registerWithAdapter(bar);
        // With no actions set, only the File menu with Quit is added, and the Preferences and
        // About getters return null.
        assertEquals(1, bar.getMenuCount());
        assertNull(frame.getPreferencesMenuItem());
        assertNull(frame.getAboutMenuItem());
    }

    @Test
    public void testCloseListenerCallsHandleClose() throws Exception {
        frame.registerCloseListener();
        // The close operation would end the test's JVM after the listener.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The WINDOW_CLOSING event is dispatched on the event thread and waited for, so the
        // listener from registerCloseListener has run before the assertion.
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertEquals("[close]", calls.toString());
    }

    @Test
    public void testSelectPlatformString() {
        // As the asserts show, Mac OS X picks the second entry, Windows the third and other
        // platforms the first. A two-entry array gives null on Windows.
        String[] choice = {"Exit", "Quit", "Close"};
        PlatformAdapterFrame.PlatformAdapted = PlatformAdapterFrame.PlatformMacOSX;
        assertEquals("Quit", PlatformAdapterFrame.selectPlatformString(choice));
        PlatformAdapterFrame.PlatformAdapted = PlatformAdapterFrame.PlatformWindows;
        assertEquals("Close", PlatformAdapterFrame.selectPlatformString(choice));
        assertNull(PlatformAdapterFrame.selectPlatformString(new String[] {"Exit", "Quit"}));
        PlatformAdapterFrame.PlatformAdapted = PlatformAdapterFrame.PlatformOther;
        assertEquals("Exit", PlatformAdapterFrame.selectPlatformString(choice));
    }
}
