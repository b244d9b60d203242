package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Kind of replica written by the replicator.
 * The code of each shared instance equals its index in the types array.
 */
public class ReplicaType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ReplicaType.LocalDisk_1", //$NON-NLS-1$
	};

	public final static ReplicaType types[] = {
		new ReplicaType(0),
	};

	public final static ReplicaType LOCAL_DISK = types[0];

	private int type;

	private ReplicaType(int type) {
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
		if (o instanceof ReplicaType) {
			return ((ReplicaType) o).type == this.type;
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
