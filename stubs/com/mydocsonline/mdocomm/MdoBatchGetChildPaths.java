// Stand-in for MdoBatchGetChildPaths of the maker's client library com.mydocsonline.mdocomm,
// which cannot be had. It lists every folder below a folder of the bucket, at any depth.
package com.mydocsonline.mdocomm;

import java.io.File;
import java.util.ArrayList;

public class MdoBatchGetChildPaths {

    private String folderKey;
    private MdoBucket bucket;
    private boolean itsOK = false;
    private ArrayList<MdoFile> fileArray = new ArrayList<MdoFile>();

    public MdoBatchGetChildPaths(MdoAws mdoAws, String folderKey, MdoBucket bucket) {
        this.folderKey = folderKey;
        this.bucket = bucket;
    }

    public boolean getFolderList() {
        this.itsOK = this.bucket.object("").isDirectory();
        if (this.itsOK) {
            addFolders(this.folderKey);
        }
        return true;
    }

    private void addFolders(String parentKey) {
        File[] files = this.bucket.object(parentKey).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String childKey = parentKey + file.getName() + "/";
                this.fileArray.add(MdoFile.stored(this.bucket, childKey, file));
                addFolders(childKey);
            }
        }
    }

    public boolean isitOK() {
        return this.itsOK;
    }

    public ArrayList<MdoFile> getFileArray() {
        return this.fileArray;
    }
}
