// Stand-in for MDOBatchUpload of the maker's client library com.mydocsonline.mdocomm, which cannot
// be had. It stores a file, or the files directly in a local folder, and keeps the local file's
// date in seconds and whether the object is gzip-compressed.
package com.mydocsonline.mdocomm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

public class MDOBatchUpload {

    private MdoLogging mdoLog;
    private String localPath = null;
    private MdoBucket bucket = null;
    private String s3Path = null;
    private boolean compress = false;

    public MDOBatchUpload(MdoLogging mdoLog) {
        this.mdoLog = mdoLog;
    }

    public void SetLocalPath(String localPath) {
        this.localPath = localPath;
    }

    // A path that is empty or ends in / is a folder: the file keeps its name in it
    public void SetS3PathInfo(String bucket, String path) {
        this.bucket = new MdoBucket(bucket);
        this.s3Path = path;
    }

    public void SetCompress() {
        this.compress = true;
    }

    public boolean Process(MdoAws mdoAws) {
        File localFile = new File(this.localPath);
        try {
            if (!localFile.isDirectory()) {
                boolean toFolder = this.s3Path.isEmpty() || this.s3Path.endsWith("/");
                store(localFile, toFolder ? this.s3Path + localFile.getName() : this.s3Path);
                return true;
            }
            File[] files = localFile.listFiles();
            if (files == null) {
                throw new IOException("Cannot list " + this.localPath);
            }
            this.bucket.object(this.s3Path).mkdirs();
            for (File file : files) {
                if (file.isFile()) {
                    store(file, this.s3Path + file.getName());
                }
            }
            return true;
        } catch (IOException ex) {
            this.mdoLog.WriteLog(15, "Cannot store", ex.toString());
            return false;
        }
    }

    private void store(File file, String key) throws IOException {
        File storedFile = this.bucket.object(key);
        File metaFile = this.bucket.metaData(key);
        storedFile.getParentFile().mkdirs();
        metaFile.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(file);
                OutputStream out = this.compress ? new GZIPOutputStream(new FileOutputStream(storedFile)) : new FileOutputStream(storedFile);
                Writer meta = new FileWriter(metaFile)) {
            in.transferTo(out);
            meta.write((file.lastModified() / 1000) + (this.compress ? " gzip" : ""));
        }
    }
}
