/*
 * Computes the MD5 digest of a string as lowercase hexadecimal, two characters per byte, so 32
 * characters.
 */
package com.cc.promote.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {
	
	public String md5(String input) {
		String realResult = "";
		try {
			MessageDigest mD = MessageDigest.getInstance("MD5");
	        // The bytes come from the platform default charset.
	        mD.update(input.getBytes(), 0, input.getBytes().length);
	        realResult = toHex(mD.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return realResult;
	}
	
	public String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        final StringBuffer hexString = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(hexString, bytes[i]);
        }
        return hexString.toString();
    }
	
	private final String digits = "0123456789abcdef";
	
	private void appendHexByte(StringBuffer buf, byte b) {
        // Example: byte -1 (0xFF) sign-extends when shifted, but masking with 0x0f gives 15 for
        // both halves, so "ff".
        buf.append(digits.charAt((b >> 4) & 0x0f)).append(digits.charAt(b & 0x0f));
    }
}
