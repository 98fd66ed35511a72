package com.fenbenix.sdk.account.base.auth;

import com.fenbenix.sdk.account.base.utils.Md5Utils;

import java.security.SecureRandom;

/**
 * The check values of a guest registration: for the random characters sent, a random key and a
 * code (MD5 of the characters, a colon and the key) that the server computes again.
 */
public class RandomString {
    private final SecureRandom random = new SecureRandom();

    public static class Validate {
        private final Integer key;
        private final String code;

        Validate(Integer key, String code) {
            this.key = key;
            this.code = code;
        }

        public Integer getKey() {
            return key;
        }

        public String getCode() {
            return code;
        }
    }

    public Validate getValidates(String chars) {
        int key = 100000 + random.nextInt(900000);
        return new Validate(key, Md5Utils.textOfMd5(chars + ":" + key));
    }
}
