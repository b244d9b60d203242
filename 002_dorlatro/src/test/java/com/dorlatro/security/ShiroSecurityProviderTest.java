package com.dorlatro.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.junit.Test;

/**
 * Logs stored users in and out of one provider, whose subject all its callers share.
 */
public class ShiroSecurityProviderTest {

	@Test
	public void anotherUserLoggingInHasHisOwnPasswordChecked() {
		Map<String, SecuritySubject> subjects = new HashMap<>();
		subjects.put("admin", subject("admin", "0000", "calls", "*"));
		subjects.put("user", subject("user", "1111", "calls", "play"));
		SecurityProvider provider = new ShiroSecurityProvider(new ShiroSecurityRealm(subjects::get));

		provider.login("admin", "0000");
		assertTrue(provider.isAuthorised("calls:delete"));

		assertThrows(SecurityException.class, () -> provider.login("user", "2222"));
		assertFalse(provider.isAuthenticated());

		provider.login("user", "1111");
		assertTrue(provider.isAuthorised("calls:play"));
		assertFalse(provider.isAuthorised("calls:delete"));
	}

	/** A subject stored as the realm expects: Base64 salt and salted SHA-256 hash of 1024 rounds. */
	private static SecuritySubject subject(String userName, String password, String domain, String actions) {
		byte[] salt = (userName + "-salt").getBytes();
		SecurityPermission permission = new SecurityPermission() {
			@Override
			public String getDomain() {
				return domain;
			}

			@Override
			public String getActions() {
				return actions;
			}
		};
		return new SecuritySubject() {
			@Override
			public String getUserName() {
				return userName;
			}

			@Override
			public String getPassword() {
				return new Sha256Hash(password, salt, 1024).toBase64();
			}

			@Override
			public String getSalt() {
				return Base64.encodeToString(salt);
			}

			@Override
			public Collection<? extends SecurityPermission> getPermissions() {
				return Collections.singleton(permission);
			}
		};
	}
}
