/*
 * Keeps one bucket prefix and one local directory in step, in both directions. Callers set the
 * bucket, path, local path and flags, then call Process with an MdoAws, which is kept in a field
 * for ProcessX to use. Process syncs the top prefix through ProcessX. With subfolders on, it then
 * syncs each child prefix into its matching local folder. Last, it walks local directories through
 * FindFoldersNotOnS3 and uploads any folder that has no key. ProcessX compares dates per file,
 * choosing a download, an upload or nothing. It also uploads local files the listing lacks.
 * isInsideLocalPath checks every local path built from a key before use.
 */
package calnerex;

import com.mydocsonline.mdocomm.MDOBatchUpload;
import com.mydocsonline.mdocomm.MdoAws;
import com.mydocsonline.mdocomm.MdoBatchDownloadFile;
import com.mydocsonline.mdocomm.MdoBatchGetChildPaths;
import com.mydocsonline.mdocomm.MdoBatchGetFilesUnderFolder;
import com.mydocsonline.mdocomm.MdoBatchGetMetaData;
import com.mydocsonline.mdocomm.MdoBucket;
import com.mydocsonline.mdocomm.MdoFile;
import com.mydocsonline.mdocomm.MdoLogging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BatchSync {

    String id = null;
    String pw = null;
    String procOptions = null;
    String currentBucket = null;
    String currentPath = null;
    String lastRun = null;
    String localPath = null;
    boolean xferCompress = false;
    boolean doSubFolders = false;
    Calendar procDate = null;
    private long procTime = 0;
    private boolean commError = false;
    private String fileName;
    private String mdoConclusion = "";
    private String completionCode;
    private int uploadCount = 1;
    private MdoLogging mdoLog = null;
    private MdoAws mdoAws = null;

    public BatchSync(MdoLogging mdoLog) {
        this.mdoLog = mdoLog;
    }

    public void SetCompress() {
        this.xferCompress = true;
    }

    /**
     * Only one leading slash is removed, e.g. "/docs/a/" becomes "docs/a/". A null Path throws
     * NullPointerException.
     */
    public void SetS3PathInfo(String bucket, String Path) {

        this.currentBucket = bucket;
        if (Path.startsWith("/")) {
            this.currentPath = Path.substring(1);
        } else {
            this.currentPath = Path;
        }

    }

    public void SetLocalPath(String localPath) {

        this.localPath = localPath;

    }

    public void SetDoSubFolders() {

        this.doSubFolders = true;

    }

    /**
     * Returns false only when the top-level ProcessX fails or the child-prefix listing fails.
     * Results of the per-subfolder ProcessX calls and failed folder uploads do not change the
     * result.
     */
    public boolean Process(MdoAws mdoAws) {

        // Stored in the field because ProcessX reads this.mdoAws rather than taking it as a
        // parameter.
        this.mdoAws = mdoAws;

        MdoBucket fakeBucket = new MdoBucket(this.currentBucket);

        if (!ProcessX(this.currentPath, this.localPath)) {
            return false;
        }

        if (!this.doSubFolders) {
            return true;
        }

        // If subfolders are specified - get the subfolders
        MdoBatchGetChildPaths getChildPaths = new MdoBatchGetChildPaths(mdoAws, this.currentPath, fakeBucket);
        if (getChildPaths.getFolderList()) {
            if (!getChildPaths.isitOK()) {
                return false;
            }
        } else {
            return false;
        }
        ArrayList<MdoFile> folderList = getChildPaths.getFileArray();

        // Download files to folders
        for (MdoFile nextFolder : folderList) {
            // An entry equal to the top prefix is skipped because ProcessX already synced it
            // above.
            if (this.currentPath.equals(nextFolder.getKey())) {
                continue;
            }

            // The local folder is localPath joined with the path the MdoFile returns once the top
            // prefix is set as its prefix to replace.
            nextFolder.setPrefixReplace(this.currentPath);
            String localFolder = this.localPath + File.separator + nextFolder.getFullPathWithoutPrefix();
            // Canonical paths are compared, so a key containing ".." that resolves outside
            // localPath is logged and skipped.
            if (!isInsideLocalPath(localFolder)) {
                this.mdoLog.WriteLog(15, "Folder path outside local folder", localFolder);
                continue;
            }
            ProcessX(nextFolder.getKey(), localFolder);
        }

        // Keys for local directories are built by plain concatenation, so they match listed keys
        // only when currentPath ends with "/". Example: currentPath "docs/" and a local folder
        // "new" give "docs/new/". If that key is absent from folderList, it is queued with the
        // local path localPath/new.
        ArrayList<MdoFile> uploadFolders = new ArrayList<MdoFile>();
        File dir = new File(this.localPath);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String workS3Path = this.currentPath + files[i].getName() + "/";
                    boolean hitIt = false;
                    for (MdoFile nextFolder : folderList) {
                        if (workS3Path.equals(nextFolder.getKey())) {
                            hitIt = true;
                            break;
                        }
                    }
                    if (!hitIt) {
                        MdoFile newFile = new MdoFile(workS3Path, files[i].getName(), "0", "", 0, false);
                        newFile.setLocalPath(this.localPath + File.separator + files[i].getName());
                        uploadFolders.add(newFile);
                    }
                    // Recursion runs whether or not the folder matched, so missing folders nested
                    // under existing ones are also found.
                    FindFoldersNotOnS3(folderList, uploadFolders, workS3Path, this.localPath + File.separator + files[i].getName());
                }
            }
        }

        if (!uploadFolders.isEmpty()) {
            // Each queued folder gets its own MDOBatchUpload with its local path and key. A
            // failure is logged and the loop moves on.
            for (MdoFile nextFile : uploadFolders) {

                // Prints the local path followed directly by the key to standard output.
                System.out.println(nextFile.getLocalPath() + nextFile.getKey());

                MDOBatchUpload mbu = new MDOBatchUpload(this.mdoLog);
                mbu.SetLocalPath(nextFile.getLocalPath());
                mbu.SetS3PathInfo(this.currentBucket, nextFile.getKey());
                if (this.xferCompress) {
                    mbu.SetCompress();
                }
                if (!mbu.Process(mdoAws)) {
                    this.mdoLog.WriteLog(15, "Upload Failed", nextFile.getLocalPath());
                    continue;
                }

            }
        }

        return true;

    }

    

    /**
     * Both paths are canonicalized, resolving "." and "..". The target must equal the base or
     * start with the base plus a separator. The separator stops "/data/sync2" from passing for a
     * base of "/data/sync". An IOException counts as outside, so the caller skips the path.
     */
    private boolean isInsideLocalPath(String path) {
        try {
            String base = new File(this.localPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(basePrefix);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Same matching as the top-level loop in Process, but for any depth. It appends to
     * uploadFolders in place and recurses into every subdirectory, matched or not.
     */
    private void FindFoldersNotOnS3(ArrayList<MdoFile> folderList, ArrayList<MdoFile> uploadFolders, String s3Path, String theLocalPath) {

        File dir = new File(theLocalPath);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String workS3Path = s3Path + files[i].getName() + "/";
                    boolean hitIt = false;
                    for (MdoFile nextFolder : folderList) {
                        if (workS3Path.equals(nextFolder.getKey())) {
                            hitIt = true;
                            break;
                        }
                    }
                    if (!hitIt) {
                        MdoFile newFile = new MdoFile(workS3Path, files[i].getName(), "0", "", 0, false);
                        newFile.setLocalPath(theLocalPath + File.separator + files[i].getName());
                        uploadFolders.add(newFile);
                    }
                    FindFoldersNotOnS3(folderList, uploadFolders, workS3Path, theLocalPath + File.separator + files[i].getName());
                }
            }
        }
    }

    /**
     * Syncs one prefix with one local folder, without recursing. Returns false only when listing
     * the prefix fails. Per-file download and upload failures are skipped with continue, so every
     * other case returns true.
     */
    private boolean ProcessX(String workPath, String inLocalPath) {

        String workLocalPath = null;

        // One trailing separator is trimmed so the names joined below do not contain a doubled
        // separator.
        if (inLocalPath.endsWith(File.separator)) {
            workLocalPath = inLocalPath.substring(0, inLocalPath.length() - 1);
        } else {
            workLocalPath = inLocalPath;
        }

        boolean itsOk = true;

        MdoBucket fakeBucket = new MdoBucket(this.currentBucket);

        MdoBatchGetFilesUnderFolder gfuf = new MdoBatchGetFilesUnderFolder(mdoAws, workPath, fakeBucket);
        if (gfuf.getFileList()) {
            if (!gfuf.isitOK()) {
                return false;
            }
        } else {
            return false;
        }

        ArrayList<MdoFile> fileList = gfuf.getFileArray();

        // Create Folder if not exists
        File folderFile = new File(workLocalPath);
        // The folder is created only when the prefix lists files, so an empty prefix leaves no
        // empty local directory. The mkdirs result is not checked.
        if (!folderFile.exists()) {
            if (!fileList.isEmpty()) {
                folderFile.mkdirs();
            }
        }

        for (MdoFile nextFile : fileList) {

            boolean downloadFile = true;
            boolean xferFile = false;

            String downloadFileName = workLocalPath + File.separator + nextFile.getFileName();

            if (!isInsideLocalPath(downloadFileName)) {
                this.mdoLog.WriteLog(15, "File path outside local folder", downloadFileName);
                continue;
            }

            File syncFile = new File(downloadFileName);
            if (syncFile.exists()) {
                // Milliseconds are dropped, e.g. 1700000000123 becomes 1700000000000, so the
                // comparisons below work in whole seconds.
                Date localLastModified = new Date((syncFile.lastModified() / 1000) * 1000);
                // If the listed date is older than the local file, the local copy is uploaded with
                // no metadata lookup. Otherwise the metadata date decides. Older means upload,
                // newer means download, and equal or missing means nothing moves.
                if (nextFile.getS3Date().compareTo(localLastModified) < 0) {
                    downloadFile = false;
                    xferFile = true;

                } else {
                    MdoBatchGetMetaData gmd = new MdoBatchGetMetaData(mdoAws, downloadFileName, nextFile);
                    if (gmd.getMetaData()) {
                        Date metaDate = gmd.getMetaDate();
                        if (metaDate == null) {
                            this.mdoLog.WriteLog(15, "File not stored on S3 file File Date", downloadFileName);
                            xferFile = false;
                        } else {
                            if (metaDate.compareTo(localLastModified) < 0) {
                                downloadFile = false;
                                xferFile = true;
                            } else if (metaDate.compareTo(localLastModified) > 0) {
                                downloadFile = true;
                                xferFile = true;
                            } else {
                                xferFile = false;
                            }
                        }
                    } else {
                        this.mdoLog.WriteLog(15, "Cannot get S3 File Date for", downloadFileName);
                        xferFile = false;
                    }
                }
            } else {
                // The file is absent locally, so downloadFile keeps its default of true and the
                // file is downloaded.
                xferFile = true;
            }

            if (xferFile) {
                if (downloadFile) {
                    MdoBatchDownloadFile bdf = new MdoBatchDownloadFile(mdoAws, downloadFileName, nextFile);
                    // A failed download is skipped with no log entry.
                    if (!bdf.downloadFile()) {
                        continue;
                    }

                } else {
                    MDOBatchUpload mbu = new MDOBatchUpload(this.mdoLog);
                    mbu.SetLocalPath(downloadFileName);
                    // Updating an existing object uses that file's own bucket and full key. The
                    // extra-file upload below instead passes currentBucket and the folder prefix.
                    mbu.SetS3PathInfo(nextFile.getBucketName().toString(), nextFile.getKey());
                    if (this.xferCompress) {
                        mbu.SetCompress();
                    }
                    if (!mbu.Process(mdoAws)) {
                        this.mdoLog.WriteLog(15, "Upload Failed", downloadFileName);
                        continue;
                    }

                }
            }

        }

        // Upload Extra files
        File dir = new File(workLocalPath);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    boolean hitIt = false;
                    for (MdoFile nextFile : fileList) {
                        if (files[i].getName().equals(nextFile.getFileName())) {
                            hitIt = true;
                            break;
                        }
                    }
                    if (!hitIt) {
                        String uploadFileName = workLocalPath + File.separator + files[i].getName();
                        MDOBatchUpload mbu = new MDOBatchUpload(this.mdoLog);
                        mbu.SetLocalPath(uploadFileName);
                        // The key given is the folder prefix workPath, not a full file key as in
                        // the update branch above.
                        mbu.SetS3PathInfo(this.currentBucket, workPath);
                        if (this.xferCompress) {
                            mbu.SetCompress();
                        }
                        if (!mbu.Process(mdoAws)) {
                            this.mdoLog.WriteLog(15, "Upload Failed", uploadFileName);
                            continue;
                        }
                    }
                }
            }

        }

        return true;
    }

}
