// Stand-in for MdoBatchDownloadFile of the maker's client library com.mydocsonline.mdocomm, which
// cannot be had. It writes the object to the local file, un-compressed, dated as the file that
// was uploaded (or as the object, when it carries no date).
package com.mydocsonline.mdocomm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public class MdoBatchDownloadFile {

    private MdoAws mdoAws;
    private String localFile;
    private MdoFile mdoFile;

    public MdoBatchDownloadFile(MdoAws mdoAws, String localFile, MdoFile mdoFile) {
        this.mdoAws = mdoAws;
        this.localFile = localFile;
        this.mdoFile = mdoFile;
    }

    public boolean downloadFile() {
        MdoBatchGetMetaData gmd = new MdoBatchGetMetaData(this.mdoAws, this.localFile, this.mdoFile);
        if (!gmd.getMetaData()) {
            return false;
        }
        File storedFile = this.mdoFile.bucket.object(this.mdoFile.getKey());
        try (InputStream in = gmd.compressed ? new GZIPInputStream(new FileInputStream(storedFile)) : new FileInputStream(storedFile);
                OutputStream out = new FileOutputStream(this.localFile)) {
            in.transferTo(out);
        } catch (IOException ex) {
            return false;
        }
        Date fileDate = gmd.getMetaDate() == null ? this.mdoFile.getS3Date() : gmd.getMetaDate();
        return new File(this.localFile).setLastModified(fileDate.getTime());
    }
}
