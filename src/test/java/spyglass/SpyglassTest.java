/*
 * Runs the program's main in child JVMs with DISPLAY removed, because main exits. It checks the
 * usage text, the error messages, the exit codes and the tool-mode listing. TextUnit and
 * BinaryUnit describe the two units given to DeviceStandIn here and in the window tests.
 */
package spyglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The command line and tool mode, each run in a child JVM with no display, since main exits.
 */
public class SpyglassTest {
    /**
     * The fields are name, IP, MAC, port, device, version and CACL, comma-separated, in the order
     * DeviceStandIn splits them.
     */
    public static final String TextUnit = "Lobby Panel,127.0.0.21,00:1a:2b:3c:4d:5e,80,Widget,2.4.1,7";
    public static final String BinaryUnit = "Old Unit,127.0.0.22,0a:0b:fe:80:7f:01,8080,Gate,1.0,3";

    @Test
    public void testHelpPrintsUsageAndExitsZero() throws Exception {
        ChildJvm run = ChildJvm.run("spyglass.Spyglass", false, "-?");
        assertEquals(0, run.exitCode);
        assertTrue(run.output, run.output.startsWith("Usage: java -jar Spyglass.jar"));
    }

    @Test
    public void testBadOptionsPrintUsageWithMessageAndFail() throws Exception {
        String[][] cases = {
            {"ERR>> Unknown arg: -x", "-x"},
            {"ERR>> Missing netAddr value", "-n"},
            {"ERR>> Must give -n when -m used value", "-m", "255.255.0.0"},
        };
        for (String[] c : cases) {
            ChildJvm run = ChildJvm.run("spyglass.Spyglass", false, Arrays.copyOfRange(c, 1, c.length));
            // Every bad option must exit with 255, and the option itself labels a failing
            // assertion.
            assertEquals(c[1], 255, run.exitCode);
            assertTrue(run.output, run.output.startsWith(c[0] + "\nUsage:"));
        }
    }

    @Test
    public void testToolModeListsRepliesAndExitsAfterTimeout() throws Exception {
        ChildJvm run;
        try (DeviceStandIn units = new DeviceStandIn(TextUnit, BinaryUnit)) {
            // -t 1 sets the wait after which tool mode exits. The units stay open until the child
            // has ended.
            run = ChildJvm.run("spyglass.Spyglass", false, "-t", "1", "-n", "127.0.0.1");
        }
        assertEquals(run.output, 0, run.exitCode);
        assertTrue(run.output, run.output.startsWith("Name                     IP-Addr          MAC-Addr"));
        // The text reply of the first unit and the binary reply of the second, in their columns.
        assertTrue(run.output, run.output.contains(
                "Lobby Panel              127.0.0.21       00:1a:2b:3c:4d:5e      80     Widget            2.4.1      7\n"));
        // A binary reply carries no device, version or CACL, so those columns print as null.
        assertTrue(run.output, run.output.contains(
                "Old Unit                 127.0.0.22       0a:0b:fe:80:7f:01    8080       null             null   null\n"));
    }
}
