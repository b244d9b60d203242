package com.dorlatro.security;

/**
 * Turns a stored (encrypted) password back into the one to hand to a command.
 * <p>
 * The encryption used for stored passwords is not known, so decrypt() cannot recover a password
 * and always throws; no decoding is attempted here.
 */
public class PasswordUtility {

	/**
	 * @throws UnsupportedOperationException always: the password encryption is not available
	 */
	public static String decrypt(String encrypted) {
		throw new UnsupportedOperationException("Stored password decryption is not available");
	}
}
