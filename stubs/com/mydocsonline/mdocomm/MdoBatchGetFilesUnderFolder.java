// Stand-in for MdoBatchGetFilesUnderFolder of the maker's client library com.mydocsonline.mdocomm,
// which cannot be had. It lists the objects directly in a folder of the bucket.
package com.mydocsonline.mdocomm;

import java.io.File;
import java.util.ArrayList;

public class MdoBatchGetFilesUnderFolder {

    private String folderKey;
    private MdoBucket bucket;
    private boolean itsOK = false;
    private ArrayList<MdoFile> fileArray = new ArrayList<MdoFile>();

    public MdoBatchGetFilesUnderFolder(MdoAws mdoAws, String folderKey, MdoBucket bucket) {
        this.folderKey = folderKey;
        this.bucket = bucket;
    }

    public boolean getFileList() {
        this.itsOK = this.bucket.object("").isDirectory();
        File[] files = this.bucket.object(this.folderKey).listFiles();
        if (this.itsOK && files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    this.fileArray.add(MdoFile.stored(this.bucket, this.folderKey + file.getName(), file));
                }
            }
        }
        return true;
    }

    public boolean isitOK() {
        return this.itsOK;
    }

    public ArrayList<MdoFile> getFileArray() {
        return this.fileArray;
    }
}
