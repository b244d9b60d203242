package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * Key handed out at logon. toString gives the encrypted key text, which the client passes with
 * every service call; the server reads level and user back from it.
 */
public class SecurityKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codedKey;
	private SecurityLevelType securityLevel;
	private String user;

	/**
	 * @param codedKey the encrypted key text
	 * @param securityLevel the level the key grants
	 * @param user the user the key was made for
	 */
	public SecurityKey(String codedKey, SecurityLevelType securityLevel, String user) {
		this.codedKey = codedKey;
		this.securityLevel = securityLevel;
		this.user = user;
	}

	public SecurityLevelType getSecurityLevel() {
		return securityLevel;
	}

	public boolean isOfSecurityLevel(SecurityLevelType level) {
		return level != null && securityLevel != null && securityLevel.getType() == level.getType();
	}

	public String getUser() {
		return user;
	}

	/**
	 * @return the encrypted key text
	 */
	@Override
	public String toString() {
		return codedKey;
	}
}
