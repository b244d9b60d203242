package com.talnetix.base.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.talnetix.tech.util.FileMgr;

/**
 * Reversible encryption of short texts: the security keys handed out by SecurityMgr (which the
 * server decrypts again to read the level and user), and the PINs and authorised extension sets
 * kept in the remote UI profiles. Remote UI passwords stored by older versions are in this form.
 * <p>
 * The text is encrypted with AES (ECB, PKCS5 padding) and the result written in Base64. The texts
 * that are stored are encrypted under the key of this installation: 16 random bytes kept in the file
 * tmp/encrypter.key of the working directory, made on first use and readable by its owner only;
 * decrypt still reads the texts that older versions stored under the key built into the class. The
 * security keys stay under the built-in key, which every installation shares, as the remote admin
 * (TRMaxAdminApp) makes the key for the recorder it reaches. Encryption is deterministic.
 */
public class SimpleStringEncrypter {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.util");

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding"; //$NON-NLS-1$

	/** The built-in key is the first 16 bytes of the SHA-256 digest of this text. */
	private static final String KEY_SEED = "com.talnetix.base.util.SimpleStringEncrypter"; //$NON-NLS-1$

	/** The file in the temporary path that holds the key of this installation */
	private static final String KEY_FILE = "encrypter.key"; //$NON-NLS-1$

	private static SimpleStringEncrypter securityKeyInstance = new SimpleStringEncrypter();

	private static SimpleStringEncrypter instance = new SimpleStringEncrypter(installationKey(), securityKeyInstance);

	private SecretKeySpec key;

	/** Decrypts what key does not, or null */
	private SimpleStringEncrypter fallback;

	private SimpleStringEncrypter() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			// SHA-256 is available on every Java platform
			throw new IllegalStateException(e);
		}
	}

	private SimpleStringEncrypter(SecretKeySpec key, SimpleStringEncrypter fallback) {
		this.key = key;
		this.fallback = fallback;
	}

	/** @return the key of this installation, read from its key file, which is made on first use */
	private static SecretKeySpec installationKey() {
		File file = new File(FileMgr.getFullTempPath(KEY_FILE));
		try {
			file.getParentFile().mkdirs();
			if (file.createNewFile()) {
				file.setReadable(false, false);
				file.setReadable(true, true);
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				Files.write(file.toPath(), bytes);
			}
			return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the instance that encrypts under the key of this installation and also decrypts what
	 *         older versions stored
	 */
	public static SimpleStringEncrypter getInstance() {
		return instance;
	}

	/** @return the instance under the built-in key, for SecurityMgr's security keys */
	public static SimpleStringEncrypter getSecurityKeyInstance() {
		return securityKeyInstance;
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
	 * @return the text encrypted by encrypt (or, for getInstance, by older versions); null stays
	 *         null. A text that was not made so gives the empty string, so it can never pass for a
	 *         valid key.
	 */
	public synchronized String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// a text made under the other key passes the padding check about once in 256, but hardly ever
			// decodes as UTF-8
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(cipher.doFinal(Base64.getDecoder().decode(encrypted)))).toString();
		} catch (IllegalArgumentException e) {
			logger.debug("Not an encrypted text", e); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		} catch (GeneralSecurityException | CharacterCodingException e) {
			logger.debug("Not an encrypted text", e); //$NON-NLS-1$
			return fallback == null ? "" : fallback.decrypt(encrypted); //$NON-NLS-1$
		}
	}
}
