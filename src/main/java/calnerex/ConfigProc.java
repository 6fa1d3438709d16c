/*
 * Holds string key/value settings and loads and saves them as a file encoded with Pvcrypt2. Before
 * encoding, the text is a "MDOCONFIG" header line, then key=value lines, then a "THE_END"
 * terminator. ConfigWithPath reads the whole file, decodes it and parses it into the map.
 * writeFile serializes the map and encodes it into a fixed 16 KiB buffer.
 */
package calnerex;

import com.mydocsonline.mdocomm.Pvcrypt2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigProc {

    /**
     * Keys are unique, so a key repeated in a file keeps its last value.
     */
    HashMap<String, String> configInfo;
    boolean configOk;
    String configName;
    String configPath;

    public ConfigProc() {
        this.configInfo = new HashMap<String, String>(15);
        this.configOk = false;
        this.configName = null;
        this.configPath = null;
    }

    /**
     * A missing file leaves all state unchanged. The map is not cleared first, so loaded entries
     * merge with existing ones. configPath is set whenever the read succeeds, even if decoding
     * fails and configOk is false.
     */
    public void ConfigWithPath(String fullFilePath) {

        File rmFile = new File(fullFilePath);
        boolean itsBad = false;
        if (!rmFile.exists()) {
            return;
        }
        try {
            byte[] inData = readFileAsBytes(rmFile.getAbsolutePath());
            this.configOk = decodeParse(inData);

        } catch (IOException ex) {
            itsBad = true;
        }
        if (!itsBad) {
            this.configPath = fullFilePath;
        }

    }

    public boolean getConfigOk() {
        return this.configOk;
    }

    public String getValue(String theKey) {
        return this.configInfo.get(theKey);
    }

    public void putValue(String theKey, String theValue) {
        this.configInfo.put(theKey, theValue);
    }

    public void clear() {
        this.configInfo.clear();
    }

    public void removeEntry(String theKey) {
        this.configInfo.remove(theKey);
    }

    /**
     * Lines follow HashMap iteration order, which is not stable. Keys must not contain "=" and
     * values must not contain a newline, because decodeParse splits on the first "=" and the next
     * newline.
     */
    public boolean writeFile(String fileName) {

        FileOutputStream fos = null;
        boolean itsOK = true;

        Set set = this.configInfo.entrySet();
        Iterator i = set.iterator();

        StringBuilder configBuilder = new StringBuilder();

        // Header
        configBuilder.append("MDOCONFIG\n");

        // Now write the various fields and information
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            configBuilder.append(me.getKey());
            configBuilder.append("=");
            configBuilder.append(me.getValue());
            configBuilder.append("\n");
        }
        configBuilder.append("THE_END");

        // The 16 trailing spaces fall outside the length passed to pvencode2 below, which is the
        // total minus 16.
        configBuilder.append("                ");

        String configString = configBuilder.toString();
        // The whole buffer is written, so the file is always 16384 bytes whatever the content
        // length.
        byte[] outBytes = new byte[16 * 1024];

        // Seeded with the byte length, so content of the same length always gets the same
        // KeyIndex. A negative value is negated.
        Random generator = new Random(configString.getBytes().length);
        int KeyIndex = generator.nextInt();
        if (KeyIndex < 0) {
            KeyIndex = -KeyIndex;
        }
        Pvcrypt2 enCrypt = new Pvcrypt2();
        enCrypt.pvencode2(configString.getBytes(), configString.getBytes().length - 16, KeyIndex, outBytes);

        File rmFile = new File(fileName);
        if (rmFile == null) {
            return false;
        }

        try {
            fos = new FileOutputStream(rmFile);
            fos.write(outBytes);
        } catch (FileNotFoundException ex) {
            itsOK = false;
        } catch (IOException ex) {
            itsOK = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(ConfigProc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return itsOK;
    }

    /**
     * The buffer is sized from File.length() cast to int and filled by a single read call.
     */
    private static byte[] readFileAsBytes(String filePath) throws java.io.IOException {
        byte[] buffer = new byte[(int) new File(filePath).length()];
        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(new FileInputStream(filePath));
            f.read(buffer);
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }
        return buffer;
    }

    /**
     * pvdecode returns the decoded length, and 0 means failure. The header must sit at index 0,
     * and parsing starts at 10, the header plus its newline. Each pass stops at "THE_END" or when
     * no "=" remains. Example: "a=b\nTHE_END" yields {a=b}. A last value with no newline runs to
     * the end of the string. Returns true even when no entries are found.
     */
    private boolean decodeParse(byte[] inData) {

        Pvcrypt2 deCrypt = new Pvcrypt2();
        byte[] outData = new byte[inData.length];
        int workIndex = 0;
        int startIndex = 0;
        int len = deCrypt.pvdecode(inData, inData.length, outData, 0);
        if (len == 0) {
            return false;
        }

        // The whole output array is converted with the platform default charset, including bytes
        // past len.
        String deCryptData = new String(outData);
        workIndex = deCryptData.indexOf("MDOCONFIG" + "\n");
        if (workIndex != 0) {
            return false;
        }
        startIndex = 10;

        while (startIndex < len) {
            if (deCryptData.startsWith("THE_END", startIndex)) {
                break;
            }
            workIndex = deCryptData.indexOf("=", startIndex);
            if (workIndex == -1) {
                break;
            }

            String theName = deCryptData.substring(startIndex, workIndex);
            startIndex = workIndex + 1;

            // Get Field Value
            workIndex = deCryptData.indexOf("\n", startIndex);
            if (workIndex == -1) {
                String theValue = deCryptData.substring(startIndex);
                this.configInfo.put(theName, theValue);
                break;
            }

            String theValue = deCryptData.substring(startIndex, workIndex);
            this.configInfo.put(theName, theValue);
            startIndex = workIndex + 1;
        }

        return true;
    }
}
