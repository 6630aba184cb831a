/*
 * Starts a child java process with the tests' own java.home and class path. It reads the child's
 * merged stdout and stderr until the stream ends, then returns the exit code and the text. A child
 * still running 30 seconds after its output closes is killed and fails the test.
 */
package spyglass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in a child JVM on the tests' class path, for jobs that end the JVM.
 */
public class ChildJvm {
    public final int exitCode;
    public final String output;

    private ChildJvm(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /**
     * @param display false to remove DISPLAY from the child's environment
     */
    public static ChildJvm run(String mainClass, boolean display, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (!display) {
            builder.environment().remove("DISPLAY");
        }
        Process process = builder.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buf = new byte[4096];
        // The output is read to its end before waitFor, so a child writing a lot does not stall on
        // a full pipe. read returns -1 at the end, which stops the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            output.write(buf, 0, n);
        }
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("still running: " + output);
        }
        // toString decodes the bytes with the platform's default charset.
        return new ChildJvm(process.exitValue(), output.toString());
    }
}
