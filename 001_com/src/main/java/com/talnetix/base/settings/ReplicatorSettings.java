package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the replicator, which copies recordings and their metadata to a replica.
 */
public class ReplicatorSettings implements Serializable {
	private static final long serialVersionUID = 4602231578977132069L;

	private boolean enabled;

	// The replica, a ReplicaType code
	private int replicaType;

	/**
	 * Defaults: replication off, to a local disk when enabled.
	 */
	public ReplicatorSettings() {
		enabled = false;
		replicaType = ReplicaType.LOCAL_DISK.getType();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getReplicaType() {
		return replicaType;
	}

	public void setReplicaType(int replicaType) {
		this.replicaType = replicaType;
	}

	@Override
	public String toString() {
		return "\nReplicatorSettings\nenabled = " + enabled + "\nreplicaType = " + replicaType + "\n";
	}
}
