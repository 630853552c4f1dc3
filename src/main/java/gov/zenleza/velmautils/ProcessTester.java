package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * gov.zenleza.velmautils.ProcessTester
 *
 * Runs AdderThing in a child JVM and waits for it to terminate.
 */
public class ProcessTester {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            // At least one argument is required. Without one, the usage text is printed and the
            // program exits with status 1 before any child starts.
            if (args.length < 1) {
                System.out.println("Usage: ProcessTester <i_0> [i_1 .. i_n]");
                System.out.println("where:");
                System.out.println(" <i_0> = a required integer value.");
                System.out.println(" [i_1 .. i_n] = 0 or more additional integer values.");
                System.exit(1);
            }

            List<String> pbArgs = new ArrayList<>();
            pbArgs.add(java.nio.file.Path.of(System.getProperty("java.home"), "bin", "java").toString());
            pbArgs.add("-cp");

            // Pass along this JVM's class path.
            pbArgs.add(System.getProperty("java.class.path"));
            pbArgs.add(AdderThing.class.getName());

            // Build process builder arguments array:
            pbArgs.addAll(Arrays.asList(args));

            ProcessBuilder pb = new ProcessBuilder(pbArgs);
            // The child writes straight to this console. With no pipes to drain, it cannot block
            // on a full output buffer.
            pb.inheritIO();
            Process p = pb.start();

            // Poll once a second until the child process has exited.
            while (!isTerminated(p)) {
                Thread.sleep(1000);
            }

            System.out.print("ProcessTester: TERMINATED with status=" + p.exitValue());
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("FAIL: ProcessTester caught exception: " + ex);
        }

        // Always exits 0, even after an exception or a nonzero child status. The child's status is
        // only printed.
        System.exit(0);

    }

    /**
     * exitValue() throws IllegalThreadStateException while the process is still running. That is
     * the only test for termination used here.
     */
    private static boolean isTerminated(Process p) {
        try {
            p.exitValue();
            return true;
        } catch (IllegalThreadStateException itse) {
            return false;
        }
    }

}
