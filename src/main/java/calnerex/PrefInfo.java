/*
 * Holds an MdoAws built from an id and password. The field is static, so every instance shares the
 * most recent one set.
 */
package calnerex;

import com.mydocsonline.mdocomm.MdoAws;

public class PrefInfo {

    private static MdoAws mdoAws = null;

    public PrefInfo() {

    }

    public void setAuthInfo(String theId, String thePw) {

        this.mdoAws = new MdoAws(theId, thePw);

    }

    public MdoAws getAws() {
        return this.mdoAws;
    }
}
