// Stand-in for Pvcrypt2 of the maker's client library com.mydocsonline.mdocomm, which cannot be had.
// It is not the maker's cipher: it masks the bytes with a key stream from java.util.Random(keyIndex),
// behind a mark, the key index and the length, so that pvdecode needs no key index.
package com.mydocsonline.mdocomm;

import java.nio.ByteBuffer;
import java.util.Random;

public class Pvcrypt2 {

    private static final int MARK = 0x50563200;
    private static final int HEADER = 12;

    public void pvencode2(byte[] in, int len, int keyIndex, byte[] out) {
        ByteBuffer.wrap(out).putInt(MARK).putInt(keyIndex).putInt(len);
        mask(in, 0, out, HEADER, len, keyIndex);
    }

    public int pvdecode(byte[] in, int inLen, byte[] out, int offset) {
        if (inLen < HEADER) {
            return 0;
        }
        ByteBuffer header = ByteBuffer.wrap(in);
        if (header.getInt() != MARK) {
            return 0;
        }
        int keyIndex = header.getInt();
        int len = header.getInt();
        if (len < 0 || len > inLen - HEADER || len > out.length - offset) {
            return 0;
        }
        mask(in, HEADER, out, offset, len, keyIndex);
        return len;
    }

    private static void mask(byte[] from, int fromIndex, byte[] to, int toIndex, int len, int keyIndex) {
        Random keyStream = new Random(keyIndex);
        for (int i = 0; i < len; i++) {
            to[toIndex + i] = (byte) (from[fromIndex + i] ^ keyStream.nextInt(256));
        }
    }
}
