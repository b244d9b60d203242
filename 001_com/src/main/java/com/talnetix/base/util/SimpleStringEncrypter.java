package com.talnetix.base.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reversible encryption of short texts: the security keys handed out by SecurityMgr (which the
 * server decrypts again to read the level and user), and the PINs and authorised extension sets
 * kept in the remote UI profiles. Remote UI passwords stored by older versions are in this form.
 * <p>
 * The text is encrypted with AES (ECB, PKCS5 padding) under a key built into the class and the
 * result written in Base64. Encryption is deterministic, so such an old password can be checked by
 * comparing it with the encryption of the typed one.
 */
public class SimpleStringEncrypter {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.util");

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding"; //$NON-NLS-1$

	/** The AES key is the first 16 bytes of the SHA-256 digest of this text. */
	private static final String KEY_SEED = "com.talnetix.base.util.SimpleStringEncrypter"; //$NON-NLS-1$

	private static SimpleStringEncrypter instance = new SimpleStringEncrypter();

	private SecretKeySpec key;

	private SimpleStringEncrypter() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			// SHA-256 is available on every Java platform
			throw new IllegalStateException(e);
		}
	}

	public static SimpleStringEncrypter getInstance() {
		return instance;
	}

	/**
	 * @return the encrypted text in Base64; null stays null
	 */
	public synchronized String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text encrypted by encrypt; null stays null. A text that was not made by encrypt
	 *         gives the empty string, so it can never pass for a valid key.
	 */
	public synchronized String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			logger.debug("Not an encrypted text", e); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			logger.debug("Not an encrypted text", e); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
	}
}
