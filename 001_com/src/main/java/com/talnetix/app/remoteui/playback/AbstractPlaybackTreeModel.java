/*
 * Base for the playback tree models: it holds the current user profile and that profile's recorder
 * profiles, which subclasses read when they build the tree that getModel returns.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;

import javax.swing.tree.DefaultTreeModel;

public abstract class AbstractPlaybackTreeModel
{
	protected UserProfile userProfile;
	protected TRProfile[]	trProfiles;
	
	public AbstractPlaybackTreeModel(UserProfile up)
	{
		setUserProfile(up);
	}

	public void setUserProfile(UserProfile up)
	{
		userProfile    = up;
		// A null profile throws here, and that includes the call made from the constructor.
		trProfiles     = userProfile.getTRProfiles();
	}	
	
	public abstract DefaultTreeModel getModel();
}
