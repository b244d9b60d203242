package com.dorlatro.security;

/**
 * Application security: log a user in and out and check the permissions ("domain:actions"
 * strings) of the logged in user.
 */
public interface SecurityProvider {

	/**
	 * @throws SecurityException when the user name and password are not accepted
	 */
	void login(String userName, String password) throws SecurityException;

	void logout();

	boolean isAuthenticated();

	boolean isAuthorised(String permission);

	/**
	 * True when every one of the permissions is granted.
	 */
	boolean isAuthorisedAll(String... permissions);

	/**
	 * True when at least one of the permissions is granted.
	 */
	boolean isAuthorisedAny(String... permissions);
}
