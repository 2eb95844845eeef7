/*
 * Hashes a password with MD5 and returns the digest as lowercase hex, left-padded with zeros to 32
 * characters. It returns null when MD5 is unavailable.
 */
package com.meltaria.voip.toolbox;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.meltaria.voip.utils.AppLog;

/**
 * The Class PasswordHasher.
 */
public final class PasswordHasher {

	/**
	 * Hashes the password with MD5 as a 32 digit hex string.
	 * 
	 * @param password
	 *            the password
	 * @return the string
	 */
	public static String hashPassword(final String password) {
		MessageDigest m;
		int t = 0;
		String passWord = null;
		try {
			m = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII characters
			// depends on it.
			m.update(password.getBytes());
			// Signum 1 reads the digest as unsigned, and toString(16) drops leading zeros. A
			// digest starting with byte 0x0f gives 31 digits, and the loop pads them back to 32.
			passWord = new BigInteger(1, m.digest()).toString(16);
			int length = passWord.length();
			while (length < 32) {
				passWord = "0" + passWord;
				++length;
			}
		} catch (final NoSuchAlgorithmException e) {
			AppLog.e("PasswordHasher",
					"Can't hash password: " + Integer.toString(t)
							+ e.toString());
		}
		return passWord;

	}
}
