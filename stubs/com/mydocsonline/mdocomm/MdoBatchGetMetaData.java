// Stand-in for MdoBatchGetMetaData of the maker's client library com.mydocsonline.mdocomm, which
// cannot be had. It reads what the upload kept: the local file's date in seconds, and "gzip" when
// the object is compressed.
package com.mydocsonline.mdocomm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class MdoBatchGetMetaData {

    private MdoFile mdoFile;
    private Date metaDate = null;
    boolean compressed = false;

    public MdoBatchGetMetaData(MdoAws mdoAws, String localFile, MdoFile mdoFile) {
        this.mdoFile = mdoFile;
    }

    public boolean getMetaData() {
        File metaFile = this.mdoFile.bucket.metaData(this.mdoFile.getKey());
        if (!metaFile.exists()) {
            return true;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(metaFile))) {
            String[] meta = reader.readLine().split(" ");
            this.metaDate = new Date(Long.parseLong(meta[0]) * 1000);
            this.compressed = meta.length > 1;
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public Date getMetaDate() {
        return this.metaDate;
    }
}
