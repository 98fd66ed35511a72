/*
 * Returns the MD5 of a string as 32 lowercase hex characters, or an empty string if MD5 is
 * unavailable.
 */
package com.fenbenix.sdk.account.base.utils;

import java.security.MessageDigest;

/**
 * md5 hex digest
 */


public class Md5Utils {

	private static final String ENCODE_UTF8="UTF-8";
	private static String MD5 = "MD5";
	
	public static String textOfMd5(String text) {
		
		MessageDigest mes_md5 = null;
		try {
			mes_md5 = MessageDigest.getInstance(MD5);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		char[] chtText = text.toCharArray();
		
		byte[] btText = new byte[chtText.length];
		for (int i = 0; i < chtText.length; ++i) {
			// The cast keeps only each char's low 8 bits, so text beyond Latin-1 does not hash the
			// way its UTF-8 bytes would.
			btText[i] = (byte) chtText[i];
		}
		
		byte[] btMd5 = mes_md5.digest(btText);
		StringBuffer sbBuffer = new StringBuffer();
		for (int i = 0; i < btMd5.length; ++i) {
			int n = btMd5[i];
			// Maps a signed byte to 0..255, e.g. -1 to 255 ("ff"); the padding below makes 10 into
			// "0a".
			if (n < 0)
				n = 256 + n;
			if (n < 16) {
				sbBuffer.append("0");
			}
			sbBuffer.append(Integer.toHexString(n));
		}
		
		return sbBuffer.toString();
	}
}
