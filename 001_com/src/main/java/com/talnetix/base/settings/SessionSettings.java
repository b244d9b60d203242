package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the embedded UI login session: whether an idle session expires and after how long.
 */
public class SessionSettings implements Serializable {
	private static final long serialVersionUID = -4983249008302631017L;

	private boolean sessionExpires;

	// Idle time in milliseconds after which the session expires
	private long idleTimeout;

	/**
	 * Defaults: sessions expire after 5 idle minutes.
	 */
	public SessionSettings() {
		sessionExpires = true;
		idleTimeout = 300000L;
	}

	public boolean isSessionExpires() {
		return sessionExpires;
	}

	public void setSessionExpires(boolean sessionExpires) {
		this.sessionExpires = sessionExpires;
	}

	public long getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	@Override
	public String toString() {
		return "\nSessionSettings\nsessionExpires = " + sessionExpires
			+ "\nidleTimeout = " + idleTimeout + "\n";
	}
}
