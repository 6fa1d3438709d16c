// Stand-in for MdoAws of the maker's client library com.mydocsonline.mdocomm, which cannot be had.
// A sign-in stand-in: it holds the credentials and checks nothing.
package com.mydocsonline.mdocomm;

public class MdoAws {

    String id;
    String pw;

    public MdoAws(String id, String pw) {
        this.id = id;
        this.pw = pw;
    }
}
