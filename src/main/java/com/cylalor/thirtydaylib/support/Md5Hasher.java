/*
 * Turns a string into the lowercase hex form of its MD5 digest, with toHex spelling each digest
 * byte as two hex characters through appendHexByte.
 */
package com.cylalor.thirtydaylib.support;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    /**
     * Hashes the bytes of raw in the platform default charset; null input or a missing MD5
     * algorithm yields an empty string instead of an exception.
     */
    public String md5(String raw) {
        String result = "";
        if (raw == null) {
            result = "";
        } else {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
                md5.update(raw.getBytes(), 0, raw.getBytes().length);
                byte[] digest = md5.digest();
                result = toHex(digest);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    public String toHex(byte[] buf) {
        String result = "";
        if (buf == null) {
            result = "";
        } else {
            StringBuffer sb = new StringBuffer(buf.length * 2);
            for (int i = 0; i < buf.length; i++) {
                appendHexByte(sb, buf[i]);
            }
            result = sb.toString();
        }
        return result;
    }

    private void appendHexByte(StringBuffer sb, byte b) {
        final String HEX_DIGITS = "0123456789abcdef";
        // The masks drop sign extension: byte -1 (0xff) gives (b>>4)&0x0f = 15 and b&0x0f = 15, so
        // "ff".
        sb.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(HEX_DIGITS.charAt(b & 0x0f));
    }
}
