/*
 * Encrypts and decrypts strings with an RC4 keystream, wrapped in a check value and Base64.
 * encryptWithKey Base64-encodes the UTF-8 text, then prefixes ten zeros and a 16-hex-digit
 * MD5-based check. It runs RC4 with a key derived from MD5 of the salted key and a 4-character
 * per-message salt, and emits that salt followed by Base64Codec output. decryptWithKey reverses
 * these steps; it returns the empty string when the check fails and null when an exception is
 * caught. The salt comes from the current time, so the same text can encrypt differently on each
 * call.
 */
package com.zaltavik.analysis.utils.codec;

import android.util.Base64;

import com.zaltavik.analysis.strings.AppConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringCipher {

    /**
     * Lower-case hex MD5 of the string's default-charset bytes, always 32 characters; null only if
     * MD5 is unavailable.
     */
    private static String digestHex(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        return toHex(hash);
    }

    private static String digestHex(long value) {
        return digestHex(String.valueOf(value));
    }

    /**
     * Each byte becomes two hex digits, with a leading zero below 0x10; for example, byte 0x0A
     * gives "0a".
     */
    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) {
                sb.append("0");
                sb.append(s);
            } else {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    private static String substringAt(String string, int start, int length) {
        return string.substring(start, start + length);
    }

    /**
     * A positive offset skips that many characters; a negative one counts from the end. For
     * example, -4 returns the last four characters, and 0 returns the empty string.
     */
    private static String substringFrom(String string, int offset) {
        if (offset > 0) {
            return string.substring(offset);
        }
        return string.substring(string.length() + offset);
    }

    private static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static String lastTenDigits(String key, long originalTime) {
        // zero-padded so that the result always has ten digits
        String padded = "0000000000" + originalTime;
        // For example, 0 gives ten zeros and 12345 gives 0000012345.
        return padded.substring(padded.length() - 10);
    }

    private static String decode(String base64) {
        try {
            return new String(Base64Codec.decode(base64));
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public static String encode(String str) {
        try {
            // A null str throws here and ends in the null return below.
            return new String(Base64Codec.encode(str.getBytes()));
        } catch (Throwable e) {
        }
        return null;
    }

    private static String rc4Process(String string, String operation,
                                     final String key) {
        return rc4Core(string, operation, key, 0);
    }

    /**
     * RC4 over the text; the first four characters of the ciphertext carry the key salt,
     * the plaintext is prefixed with ten zero digits and a 16 character check value.
     */
    private static String rc4Core(String string, String operation, String key,
                                  int reserved) {
        // MD5 of the key is split into halves. keya, the MD5 of the first half, starts the RC4
        // key, and keyb, the MD5 of the second half, salts the check value.
        String keyHash = digestHex(key);
        String keya = digestHex(substringAt(keyHash, 0, 16));
        String keyb = digestHex(substringAt(keyHash, 16, 16));
        // On decode, the first four characters of the input are the salt written by encode; on
        // encode, the salt is the last four hex digits of MD5 of the current time in milliseconds.
        String keyc = substringAt(string, 0, 4);
        String timeKey = substringFrom(digestHex(getCurrentTime()), -4);
        if (!operation.equals("DECODE")) {
            keyc = timeKey;
        }

        // The RC4 key is 64 hex characters: keya plus MD5 of keya and the salt, so the salt
        // changes the keystream for each message.
        String cryptkey = keya + digestHex(keya + keyc);
        int key_length = cryptkey.length();

        String string_start = substringFrom(string, 4);
        String decoded_str = decode(string_start);
        // On encode, the text becomes ten zeros, then the first 16 hex digits of MD5 of the text
        // plus keyb, then the text itself; for example, a 20-character input grows to 46
        // characters.
        string = operation.equals("DECODE") ? decoded_str
                : (lastTenDigits("", 0) + substringAt(digestHex(string + keyb), 0, 16) + string);

        int string_length = string.length();
        StringBuffer result = new StringBuffer();

        int[] box = new int[256];
        // RC4 key scheduling over a 256-entry permutation, with the key characters repeated
        // cyclically.
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }

        int[] rndkey = new int[256];
        for (int i = 0; i <= 255; i++) {
            rndkey[i] = cryptkey.charAt(i % key_length);
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + box[i] + rndkey[i]) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }

        int a = 0;
        j = 0;
        // Each character is XORed with the next keystream byte; since XOR undoes itself, the same
        // loop both encrypts and decrypts.
        for (int i = 0; i < string_length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            result.append(String
                    .valueOf((char) (string.charAt(i) ^ box[(box[a] + box[j]) % 256])));
        }

        if (operation.equals("DECODE")) {
            String result_str = result.substring(0, result.length());
            // Accepted only when the first ten characters parse as zero and characters 10 to 25
            // match the check recomputed from the text after position 26 and keyb. A non-numeric
            // prefix throws, and decryptWithKey turns that into null.
            if (Integer.parseInt(substringAt(result_str, 0, 10)) == 0
                    && substringAt(result_str, 10, 16).equals(
                    substringAt(digestHex(substringFrom(result_str, 26) + keyb), 0, 16))) {
                return substringFrom(result_str, 26);
            }
            return "";

        } else {
            // The salt comes first because decode reads it back from the first four characters.
            return keyc + encode(result.toString());
        }
    }

    public static String encrypt(String content) {
        // Uses the fixed default key from AppConstants; decrypt uses the same one.
        return encryptWithKey(content, AppConstants.DEFAULT_KEY);
    }

    public static String decrypt(String content) {
        return decryptWithKey(content, AppConstants.DEFAULT_KEY);
    }

    public static String encryptWithKey(String content, String key) {
        String ret = null;
        try {
            // Base64 first, so RC4 runs over ASCII text; Base64.DEFAULT inserts line breaks, which
            // become part of the protected text.
            String encoded = Base64.encodeToString(content.getBytes("utf-8"), Base64.DEFAULT);
            // KEY_SALT is appended here and in decryptWithKey, so both sides derive the same key.
            ret = rc4Process(encoded, "ENCODE", key + AppConstants.KEY_SALT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String decryptWithKey(String content, String key) {
        String ret = null;
        try {
            String decrypted = rc4Process(content, "DECODE", key + AppConstants.KEY_SALT);
            // The verified text is the Base64 from encryptWithKey; decoding it and building a
            // String with the default charset gives back the content.
            byte[] decoded = Base64.decode(decrypted, Base64.DEFAULT);
            ret = new String(decoded);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }
}
