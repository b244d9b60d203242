package com.talnetix.app.bom;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Security level of a logged-on user. toString gives "Admin" or "User"; SecurityMgr puts this text
 * into the security keys and looks for it when authorising, so it must not be translated.
 */
public class SecurityLevelType implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String names[] = {
		"Admin", //$NON-NLS-1$
		"User", //$NON-NLS-1$
	};

	public final static SecurityLevelType types[] = {
		new SecurityLevelType(0),
		new SecurityLevelType(1),
	};

	public final static SecurityLevelType ADMIN = types[0];
	public final static SecurityLevelType USER = types[1];

	private int type;

	private SecurityLevelType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * A level received over RMI is replaced by the shared constant, so callers may compare levels
	 * with ==.
	 */
	private Object readResolve() throws ObjectStreamException {
		return types[type];
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SecurityLevelType) {
			return ((SecurityLevelType) o).type == this.type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return type;
	}

	@Override
	public String toString() {
		return names[type];
	}
}
