/*
 * Starts the whole program once with the platform forced to Mac OS X. It checks how the window
 * serves the Mac's application menu and how Go opens a unit's page. The test calls each
 * ApplicationListener held by com.apple.eawt.Application by reflection, as the Mac would, and
 * reads MRJFileUtils' list of opened URLs. Both lists are static and only grow during the JVM's
 * life, so the tests count them or read their last entry. Both tests share the window and the
 * platform setting, and restorePlatform disposes every window and restores the field.
 */
package dorrilor;

import static dorrilor.SpyglassUITest.onEdt;
import static dorrilor.SpyglassUITest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.apple.mrj.MRJFileUtils;
import com.evvemex.platformappadapter.PlatformAdapterFrame;

import spyglass.DeviceStandIn;
import spyglass.Main;
import spyglass.SpyglassTest;

/**
 * The window as Mac OS X runs it, with the test playing the Mac's application menu through the
 * stand-ins in stubs/macos. Needs a display.
 */
public class SpyglassUIOnMacTest {
    private static int savedPlatform;
    private static SpyglassUI ui;

    @BeforeClass
    public static void startOnMac() throws Exception {
        savedPlatform = PlatformAdapterFrame.PlatformAdapted;
        PlatformAdapterFrame.PlatformAdapted = PlatformAdapterFrame.PlatformMacOSX;
        // The window built by run becomes SpyglassUI.appUI. It may not be showing yet when run
        // returns, so the next lines poll isShowing.
        new Main(true, false, 0, "127.0.0.1", null).run();
        ui = SpyglassUI.appUI;
        waitFor(() -> ui.isShowing());
    }

    @AfterClass
    public static void restorePlatform() {
        PlatformAdapterFrame.PlatformAdapted = savedPlatform;
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    /**
     * Plays one entry of the Mac's application menu with an event marked as before, and tells
     * whether the event is marked handled afterwards.
     */
    private static boolean fire(String entry, boolean before) throws Exception {
        // Calls the named method on every listener in turn. Reflection lets one helper serve any
        // entry, and whichever listener changes the handled flag decides the result.
        ApplicationEvent event = new ApplicationEvent(ui);
        event.setHandled(before);
        for (ApplicationListener listener : Application.getApplicationListeners()) {
            ApplicationListener.class.getMethod(entry, ApplicationEvent.class).invoke(listener, event);
        }
        return event.isHandled();
    }

    @Test
    public void testApplicationMenuReachesTheFrame() throws Exception {
        // On Mac OS X the frame makes no Quit or About items of its own; those entries arrive
        // through the listeners instead.
        assertNull(ui.getQuitMenuItem());
        assertNull(ui.getAboutMenuItem());
        // A second frame adds no listeners.
        PlatformAdapterFrame second = new PlatformAdapterFrame("Second");
        second.registerWithAdapter(new JMenuBar());
        second.dispose();
        // Quit, About, Open Application, Open File and Print File; no Preferences.
        assertEquals(5, Application.getApplicationListeners().size());

        // About goes in unhandled and comes back handled, and the box shows. Print File goes in
        // handled and comes back unhandled, so the program clears the flag for an entry it does
        // not serve.
        assertTrue(onEdt(() -> fire("handleAbout", false)));
        waitFor(() -> SpyglassUITest.aboutBoxShows());
        assertFalse(onEdt(() -> fire("handlePrintFile", true)));
    }

    @Test
    public void testGoOpensTheSelectedUnitThroughMRJFileUtils() throws Exception {
        JTable table = SpyglassUITest.find(ui, JTable.class, "");
        // The unit answers only while the DeviceStandIn is open. It answers both queries, so it
        // gives two rows, and the wait for them stays inside the try.
        try (DeviceStandIn units = new DeviceStandIn(SpyglassTest.TextUnit)) {
            onEdt(() -> {
                SpyglassUITest.find(ui, JButton.class, "Query").doClick();
                return null;
            });
            waitFor(() -> table.getRowCount() == 2);
        }
        String ip = onEdt(() -> {
            table.setRowSelectionInterval(1, 1);
            SpyglassUITest.find(ui, JButton.class, "Go").doClick();
            return table.getValueAt(1, 1).toString();
        });
        assertEquals("http://" + ip + "/", MRJFileUtils.getOpenedURLs().get(MRJFileUtils.getOpenedURLs().size() - 1));
    }
}
