package com.talnetix.app.remoteui.common;

import com.talnetix.app.remoteui.settings.UserProfile;

import javax.swing.tree.DefaultTreeModel;

/**
 * Supplies the Swing model for an TalnetixTree and carries the user profile that TalnetixTree reads
 * for admin checks.
 */
public abstract class TalnetixTreeModel 
{
	protected UserProfile userProfile;
	
	/**
	 * Constructor for this object.
	 */
	public TalnetixTreeModel(UserProfile up)
	{
		// set the UP
		setUserProfile(up);
	}
	
	public void setUserProfile(UserProfile up)
	{
		userProfile = up;
	}
	
	public UserProfile getUserProfile()
	{
		return userProfile;
	}
	
	/**
	 * This creates the default (or static) model for this object.
	 */
	abstract public DefaultTreeModel getModel();
	
}
