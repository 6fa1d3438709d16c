// Stand-in for MdoLogging of the maker's client library com.mydocsonline.mdocomm, which cannot be had.
// It writes each line to standard error.
package com.mydocsonline.mdocomm;

public class MdoLogging {

    public void WriteLog(int level, String message, String detail) {
        System.err.println(message + ": " + detail);
    }
}
