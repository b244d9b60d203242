/*
 * Builds a compact status code for a recording once, in the constructor, by appending a localized
 * marker for each flag it has set.
 */
package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;

public class RecordingDisplayStatus {
	private String displayStatus;

	public RecordingDisplayStatus(Recording r) {
		StringBuffer buf = new StringBuffer();

		// The order of these checks fixes the order of the markers; a recording with no flags
		// yields an empty string.
		if (r.isTagged()) {
			buf.append("*");
		}
		if (r.isCurrentCall()) {
			buf.append(Messages.getString("Recording.C_12"));
		}
		if (r.isMonitored()) {
			buf.append(Messages.getString("Recording.M_14"));
		}
		if (r.isEmergency()) {
			buf.append(Messages.getString("Recording.E_16"));
		}
		if (r.isBroadcast()) {
			buf.append(Messages.getString("Recording.B_17"));
		}
		if (r.isMulticast()) {
			buf.append(Messages.getString("Recording.G_18"));
		}
		if (r.isLocked()) {
			buf.append(Messages.getString("Recording.L_15"));
		}
		if (r.isArchived()) {
			buf.append(Messages.getString("Recording.A_11"));
		}
		if (r.isDamaged()) {
			buf.append(Messages.getString("Recording.X_13"));
		}
		displayStatus = buf.toString();
	}

	public String getDisplayStatus() {
		return displayStatus;
	}
}
