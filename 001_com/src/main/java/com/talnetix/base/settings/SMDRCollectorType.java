package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * How SMDR/CDR lines are collected. The remote UI lists the codes from 1 (UDP) on, by index plus one.
 * The code of each shared instance equals its index in the types array.
 */
public class SMDRCollectorType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"SMDRCollectorType.Simulator_1", //$NON-NLS-1$
		"SMDRCollectorType.UDP_2", //$NON-NLS-1$
		"SMDRCollectorType.TCPClient_3", //$NON-NLS-1$
		"SMDRCollectorType.TCPServer_4", //$NON-NLS-1$
	};

	public final static SMDRCollectorType types[] = {
		new SMDRCollectorType(0),
		new SMDRCollectorType(1),
		new SMDRCollectorType(2),
		new SMDRCollectorType(3),
	};

	public final static SMDRCollectorType SIMULATOR = types[0];
	public final static SMDRCollectorType UDP = types[1];
	public final static SMDRCollectorType TCP_CLIENT = types[2];
	public final static SMDRCollectorType TCP_SERVER = types[3];

	private int type;

	private SMDRCollectorType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Equality is by type alone, so a copy made by serialization equals the shared constant.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SMDRCollectorType) {
			return ((SMDRCollectorType) o).type == this.type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return type;
	}

	@Override
	public String toString() {
		return Messages.getString(names[type]);
	}
}
