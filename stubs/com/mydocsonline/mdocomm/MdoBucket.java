// Stand-in for MdoBucket of the maker's client library com.mydocsonline.mdocomm, which cannot be had.
// The store is the folder named by the system property mdo.s3.root, a bucket is a folder in it and
// key a/b.txt is the file a/b.txt in that folder. What an upload keeps beside an object is in the
// store's folder .meta, outside the buckets.
package com.mydocsonline.mdocomm;

import java.io.File;

public class MdoBucket {

    String name;

    public MdoBucket(String name) {
        this.name = name;
    }

    File object(String key) {
        return new File(new File(System.getProperty("mdo.s3.root"), this.name), key);
    }

    File metaData(String key) {
        return new File(new File(new File(System.getProperty("mdo.s3.root"), ".meta"), this.name), key);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
