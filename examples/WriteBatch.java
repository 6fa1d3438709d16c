// Writes a CalneRex batch file:
// java -cp target/calnerex.jar examples/WriteBatch.java FILE KEY=VALUE...
import calnerex.ConfigProc;

public class WriteBatch {

    public static void main(String[] args) {

        // Needs at least the file argument; with only a file, an empty entry set is written.
        if (args.length == 0) {
            System.err.println("Usage: WriteBatch FILE KEY=VALUE...");
            return;
        }
        ConfigProc configProc = new ConfigProc();
        // Starts at 1 because args[0] is the file path.
        for (int i = 1; i < args.length; i++) {
            // Splits at the first "=", so "A=b=c" gives key A and value "b=c".
            int workIndex = args[i].indexOf("=");
            if (workIndex < 0) {
                System.err.println("Not KEY=VALUE: " + args[i]);
                // One bad argument ends the run before anything is written.
                return;
            }
            configProc.putValue(args[i].substring(0, workIndex), args[i].substring(workIndex + 1));
        }
        if (!configProc.writeFile(args[0])) {
            System.err.println("Cannot write batch file. " + args[0]);
        }
    }
}
