/*
 * Callback interface told when a profile's connection is made or fails.
 */
package com.talnetix.app.remote.connection;

import com.talnetix.app.remoteui.settings.TRProfile;

public interface ConnectionListener {
	
	void handleConnectionMade(TRProfile profile);
	void handleConnectionFailed(TRProfile profile);

}
