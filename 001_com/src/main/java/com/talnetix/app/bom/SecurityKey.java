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

	/**
	 * @param codedKey the encrypted key text
	 * @param securityLevel the level the key grants
	 * @param user the user the key was made for; it is part of the encrypted key text
	 */
	public SecurityKey(String codedKey, SecurityLevelType securityLevel, String user) {
		this.codedKey = codedKey;
		this.securityLevel = securityLevel;
	}

	public SecurityLevelType getSecurityLevel() {
		return securityLevel;
	}

	public boolean isOfSecurityLevel(SecurityLevelType level) {
		return level != null && securityLevel != null && securityLevel.getType() == level.getType();
	}

	/**
	 * @return the encrypted key text
	 */
	@Override
	public String toString() {
		return codedKey;
	}
}
