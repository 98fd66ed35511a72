/*
 * Generates random alphanumeric key strings and AES-encrypts or decrypts text with the raw bytes
 * of such a key, passing ciphertext through Base64Utils; either cipher method returns null on any
 * failure.
 */
package com.fenbenix.sdk.account.base.utils;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static String AES = "AES";

    // 生成随机密钥
    public static String getRandomString(int length) {

        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        Random random = new SecureRandom();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < length; i++) {

            // 62 is the alphabet length, so each index from 0 to 61 picks a valid character, and a
            // length of 0 gives an empty string.
            int number = random.nextInt(62);

            sb.append(str.charAt(number));

        }

        return sb.toString();

    }

    // 加密
    public static String encryptAES(String content, String key) {

        String encrypted = null;

        try {

            // AES needs a 16, 24 or 32 byte key, so a 16-character key from getRandomString works,
            // while other lengths make init throw and the method return null.
            byte[] enkey = key.getBytes();

            SecretKeySpec skey = new SecretKeySpec(enkey, AES);

            Cipher cipher = Cipher.getInstance(AES);

            cipher.init(Cipher.ENCRYPT_MODE, skey);

            byte[] byteEncode = content.getBytes();

            byte[] byteAES = cipher.doFinal(byteEncode);

            encrypted = Base64Utils.encode(byteAES);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;

    }

    // 解密
    public static String decryptAES(String content, String key) {

        String decrypted = null;

        try {

            byte[] enkey = key.getBytes();

            SecretKeySpec skey = new SecretKeySpec(enkey, AES);

            Cipher cipher = Cipher.getInstance(AES);

            cipher.init(Cipher.DECRYPT_MODE, skey);

            // Decryption succeeds only with the same key string that was used to encrypt.
            byte[] byteRec = Base64Utils.decode(content);

            byte[] byteDe = cipher.doFinal(byteRec);

            decrypted = new String(byteDe);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }
}
