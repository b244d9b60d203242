package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * Recording status of one channel: 0 off (trigger OFF), 1 idle, 2 recording, 3 recording with
 * monitoring disabled.
 */
public class ChannelStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;

	public ChannelStatus() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "ChannelStatus [status=" + status + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
