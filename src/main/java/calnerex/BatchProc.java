/*
 * Runs one sync from a batch file of key-value entries: it reads the file, checks the required
 * entries, sets up a BatchSync from them and runs it with the sign-in from PrefInfo. Only after
 * the sync succeeds does it put LASTRUN into the entries it read and write them back to the same
 * file. Each earlier failure prints a message or returns, and leaves the file untouched.
 */
package calnerex;

import com.mydocsonline.mdocomm.MdoLogging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BatchProc {

    String batchFile = null;
    String runDate = null;

    public BatchProc(String batchFile, String runDate) {
        this.batchFile = batchFile;
        this.runDate = runDate;
    }

    public void Process() {

        ConfigProc configProc = new ConfigProc();
        configProc.ConfigWithPath(this.batchFile);
        if (!configProc.getConfigOk()) {
            System.err.println("Cannot read batch file. " + this.batchFile);
            return;
        }

        // An entry that is present but empty counts as missing, so a batch file with ID= stops
        // here, before anything is synced.
        String[] required = {"ID", "PW", "BUCKET", "LOCALPATH"};
        for (String theKey : required) {
            String theValue = configProc.getValue(theKey);
            if (theValue == null || theValue.isEmpty()) {
                System.err.println("Batch file entry missing: " + theKey);
                return;
            }
        }

        // S3PATH is the folder in the bucket: none for the top
        String s3Path = configProc.getValue("S3PATH");
        // Normalises the folder: a missing entry gives "", the bucket top, and "docs" becomes
        // "docs/". An empty path gets no slash, so keys stay at the top level rather than under
        // "/".
        if (s3Path == null) {
            s3Path = "";
        }
        if (!s3Path.isEmpty() && !s3Path.endsWith("/")) {
            s3Path = s3Path + "/";
        }

        PrefInfo prefInfo = new PrefInfo();
        prefInfo.setAuthInfo(configProc.getValue("ID"), configProc.getValue("PW"));

        BatchSync batchSync = new BatchSync(new MdoLogging());
        batchSync.SetS3PathInfo(configProc.getValue("BUCKET"), s3Path);
        batchSync.SetLocalPath(configProc.getValue("LOCALPATH"));
        // Only the exact value "Y" turns an option on; "y" or "yes" leaves it off.
        if ("Y".equals(configProc.getValue("COMPRESS"))) {
            batchSync.SetCompress();
        }
        if ("Y".equals(configProc.getValue("SUBFOLDERS"))) {
            batchSync.SetDoSubFolders();
        }
        // A failed sync returns before LASTRUN is set, so the file keeps the date of the last run
        // that succeeded.
        if (!batchSync.Process(prefInfo.getAws())) {
            return;
        }

        // With no date given, the current time is used and stored in the field, so a later Process
        // call on this object records the same date.
        if (this.runDate == null) {
            this.runDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        // The value is added to the entries read above, so writing them back keeps every other
        // entry as it was.
        configProc.putValue("LASTRUN", this.runDate);
        if (!configProc.writeFile(this.batchFile)) {
            System.err.println("Cannot write batch file. " + this.batchFile);
        }
    }
}
