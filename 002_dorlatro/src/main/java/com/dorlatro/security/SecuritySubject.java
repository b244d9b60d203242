package com.dorlatro.security;

import java.util.Collection;

/**
 * A user known to the application security, as stored by a SecuritySubjectPersistanceService.
 */
public interface SecuritySubject {

	String getUserName();

	/**
	 * Stored credentials: Base64 of the SHA-256 hash (1024 iterations) of the salt and password.
	 */
	String getPassword();

	/**
	 * Base64 of the salt used for the password hash.
	 */
	String getSalt();

	Collection<? extends SecurityPermission> getPermissions();
}
