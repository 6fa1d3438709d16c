// Stand-in for MdoFile of the maker's client library com.mydocsonline.mdocomm, which cannot be had.
// An object or folder of a bucket; its S3 date is the time its stored file was written.
package com.mydocsonline.mdocomm;

import java.io.File;
import java.util.Date;

public class MdoFile {

    String key;
    String fileName;
    MdoBucket bucket = null;
    Date s3Date = null;
    String prefix = "";
    String localPath = null;

    // size, modified, flags and folder are not kept by this stand-in
    public MdoFile(String key, String fileName, String size, String modified, int flags, boolean folder) {
        this.key = key;
        this.fileName = fileName;
    }

    static MdoFile stored(MdoBucket bucket, String key, File storedFile) {
        MdoFile mdoFile = new MdoFile(key, storedFile.getName(), "0", "", 0, storedFile.isDirectory());
        mdoFile.bucket = bucket;
        mdoFile.s3Date = new Date(storedFile.lastModified());
        return mdoFile;
    }

    public String getKey() {
        return this.key;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Date getS3Date() {
        return this.s3Date;
    }

    public MdoBucket getBucketName() {
        return this.bucket;
    }

    public void setPrefixReplace(String prefix) {
        this.prefix = prefix;
    }

    public String getFullPathWithoutPrefix() {
        return this.key.startsWith(this.prefix) ? this.key.substring(this.prefix.length()) : this.key;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }
}
