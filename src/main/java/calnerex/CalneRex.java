/*
 * Command-line entry point that takes a batch file path and an optional run date. BatchProc runs
 * only if the file exists; otherwise an error goes to standard error.
 */
package calnerex;

import java.io.File;

public class CalneRex {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        if (args.length == 0) {
            System.err.println("Usage: CalneRex <batch file> [run date]");
            return;
        }
        File batchFile = new File(args[0]);
        String runDate = null;

        if (args.length > 1) {
            runDate = args[1];

        }
        if (batchFile.exists()) {
            BatchProc bp = new BatchProc(args[0], runDate);
            bp.Process();

        } else {
            System.err.println("Configuration file not found. " + args[0]);
        }

    }

}
