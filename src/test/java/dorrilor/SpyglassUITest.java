/*
 * Runs the program's window in this JVM against a DeviceStandIn answering for two units, and
 * drives it as a user would: Query, clicks on column titles, Save through the file chooser, About,
 * and Quit. Every read or change of Swing state goes through onEdt. waitFor polls a condition on
 * the event thread because replies and windows arrive later. find walks the component tree depth
 * first to reach buttons, labels and tables. SpyglassUIOnMacTest reuses the static helpers, and
 * main is the program run by the Quit test's child JVM.
 */
package dorrilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import spyglass.ChildJvm;
import spyglass.DeviceStandIn;
import spyglass.Main;
import spyglass.SpyglassTest;

/**
 * The window, built and joined to a Sender and a Receiver by Main, against the device stand-in.
 * Needs a display.
 */
public class SpyglassUITest {
    private DeviceStandIn units;
    private SpyglassUI ui;
    private JTable table;

    @Before
    public void setUp() throws Exception {
        // The units bind UDP 7262 and 2001 before Main starts, so the first query finds them
        // listening. tearDown closes them to free the ports for the next test.
        units = new DeviceStandIn(SpyglassTest.TextUnit, SpyglassTest.BinaryUnit);
        new Main(true, false, 0, "127.0.0.1", null).run();
        ui = SpyglassUI.appUI;
        waitFor(() -> ui.isShowing());
        table = find(ui, JTable.class, "");
    }

    @After
    public void tearDown() {
        units.close();
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    /** Runs on the event dispatch thread and returns the result. */
    static <T> T onEdt(Callable<T> call) throws Exception {
        // The FutureTask carries the result or the exception back from the event thread; get
        // rethrows a failure wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds, before the test fails.
        for (int i = 0; i < 100; ++i) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The first component of that type under root whose text starts with text. */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // Only buttons and labels supply text here, and a null text never matches.
            String ctext = (c instanceof AbstractButton) ? ((AbstractButton) c).getText()
                    : (c instanceof JLabel) ? ((JLabel) c).getText() : "";
            if (type.isInstance(c) && ctext != null && ctext.startsWith(text)) {
                return type.cast(c);
            }
            // The search is depth first, so a match among c's children wins over c's later
            // siblings.
            T found = (c instanceof Container) ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a showing window to hold a component of that type and text, then acts on it. */
    static <T extends Component> void inShowingWindow(Class<T> type, String text, Consumer<T> action) throws Exception {
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // Hidden windows are skipped, and the action runs on the event thread inside the
                // same poll that found the component.
                T found = window.isShowing() ? find(window, type, text) : null;
                if (found != null) {
                    action.accept(found);
                    return true;
                }
            }
            return false;
        });
    }

    private List<String> column(int column) throws Exception {
        return onEdt(() -> {
            List<String> values = new ArrayList<String>();
            for (int r = 0; r < table.getRowCount(); ++r) {
                // String.valueOf turns a null cell into the text null, which the sort assertions
                // compare against.
                values.add(String.valueOf(table.getValueAt(r, column)));
            }
            return values;
        });
    }

    private void query() throws Exception {
        JButton queryButton = find(ui, JButton.class, "Query");
        // Query empties the table before the replies come in.
        assertEquals(Integer.valueOf(0), onEdt(() -> {
            queryButton.doClick();
            return table.getRowCount();
        }));
        // Each unit answers both queries: two text and two binary replies.
        waitFor(() -> table.getRowCount() == 4);
    }

    private void clickHeader(int column) throws Exception {
        onEdt(() -> {
            JTableHeader header = table.getTableHeader();
            Rectangle r = header.getHeaderRect(column);
            // The click lands at the centre of the column's header rectangle, because the header's
            // mouse listener finds the column from the point.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false));
            return null;
        });
    }

    @Test
    public void testWindowShowsMaskedAddress() throws Exception {
        assertEquals("Spyglass", ui.getTitle());
        assertEquals("127.0.0.0", ui.getNetworkAddress());
        assertEquals("255.255.255.0", ui.getNetworkMask());
    }

    @Test
    public void testQueryFillsTableAndClearsEarlierRows() throws Exception {
        query();
        assertTrue(column(1).containsAll(Arrays.asList("127.0.0.21", "127.0.0.22")));
        // The second query must replace the first four rows, not add to them. The pause lets any
        // late reply arrive, so a leftover row would push the count past four.
        query();
        Thread.sleep(500);
        assertEquals(4, column(0).size());
    }

    @Test
    public void testHeaderClickSortsAndSecondClickReverses() throws Exception {
        query();
        // Device: the binary replies leave it null.
        clickHeader(4);
        // Ascending order puts the null cells first, then Gate before Widget. The second click
        // reverses the whole order.
        assertArrayEquals(new Object[] {"null", "null", "Gate", "Widget"}, column(4).toArray());
        clickHeader(4);
        assertArrayEquals(new Object[] {"Widget", "Gate", "null", "null"}, column(4).toArray());
    }

    @Test
    public void testSaveWritesRowsInScreenOrder() throws Exception {
        query();
        // Two clicks leave the rows descending by Device with Widget first, so the first line of
        // the file shows whether the save follows the screen order.
        clickHeader(4);
        clickHeader(4);
        File saved = File.createTempFile("spyglass", ".txt");
        saved.deleteOnExit();
        // invokeLater means this thread does not wait for the click, so it can go on to find the
        // chooser and approve it.
        SwingUtilities.invokeLater(() -> ui.getJMenuBar().getMenu(0).getItem(0).doClick());
        inShowingWindow(JFileChooser.class, "", chooser -> {
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        // The file is written only after the chooser is approved, so the test polls until the file
        // is not empty.
        waitFor(() -> saved.length() > 0);
        List<String> lines = Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8);
        assertEquals(4, lines.size());
        // Each line holds the cells in column order, name, IP, MAC, port, device, version and
        // CACL, joined by tabs.
        assertEquals("Lobby Panel\t127.0.0.21\t00:1a:2b:3c:4d:5e\t80\tWidget\t2.4.1\t7", lines.get(0));
        assertEquals("Old Unit\t127.0.0.22\t0a:0b:fe:80:7f:01\t8080\tGate\t1.0\t3", lines.get(1));
        // The last lines are the binary rows, whose device, version and CACL print as null.
        assertTrue(lines.get(3), lines.get(3).endsWith("\tnull\tnull\tnull"));
    }

    @Test
    public void testAboutShowsTheBox() throws Exception {
        SwingUtilities.invokeLater(() -> ui.getAboutMenuItem().doClick());
        waitFor(() -> aboutBoxShows());
    }

    static boolean aboutBoxShows() {
        for (Window window : Window.getWindows()) {
            if (window instanceof AboutBox && window.isShowing()) {
                // The box passes only if its version label shows Main.Version.
                return find((AboutBox) window, JLabel.class, "Version " + Main.Version) != null;
            }
        }
        return false;
    }

    @Test
    public void testQuitAsksAndYesEndsTheProgram() throws Exception {
        // Quit ends the JVM, so it runs in a child JVM with main below as the program. Exit code 0
        // means Yes ended the program before main's own System.exit(1).
        ChildJvm run = ChildJvm.run(SpyglassUITest.class.getName(), true);
        assertEquals(run.output, 0, run.exitCode);
        assertTrue(run.output, run.output.contains("still running after No"));
    }

    /**
     * The child JVM of the Quit test: starts the program, answers No to Quit, then Yes.
     */
    public static void main(String[] args) throws Exception {
        spyglass.Spyglass.main(new String[] {"-n", "127.0.0.1"});
        waitFor(() -> SpyglassUI.appUI.isShowing());
        SwingUtilities.invokeLater(() -> SpyglassUI.appUI.getQuitMenuItem().doClick());
        // After No the window must still be showing. The line printed next is the text the parent
        // looks for in the output.
        inShowingWindow(JButton.class, "No", JButton::doClick);
        waitFor(() -> SpyglassUI.appUI.isShowing());
        System.out.println("still running after No");
        SwingUtilities.invokeLater(() -> SpyglassUI.appUI.getQuitMenuItem().doClick());
        inShowingWindow(JButton.class, "Yes", JButton::doClick);
        // If Yes has not ended the program within ten seconds, exit code 1 fails the parent's
        // check.
        Thread.sleep(10000);
        System.exit(1);
    }
}
