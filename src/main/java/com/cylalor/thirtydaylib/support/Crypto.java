package com.cylalor.thirtydaylib.support;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密上报内容，encode转成十六进制以便放在表单里
 */
public class Crypto {

    /**
     * key为16个字符；失败时返回null
     */
    public static byte[] encrypt(String key, String text) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encode(byte[] data) {
        return new Md5Hasher().toHex(data);
    }
}
