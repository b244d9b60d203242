/*
 * Builds a fresh three-level tree each time getModel is called: a root labelled with the user
 * name, one node per TR profile of that user, and under each a J-log and a C-log leaf. LogControl
 * relies on this shape, reading a TRProfile from a log node's parent.
 */
package com.talnetix.app.remoteui.log;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.TalnetixTreeModel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.StringUtils;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Used for displaying a tree which has all event
 * log types (j-log, c-log..) enumerated.
 */

public class LogTreeModel extends TalnetixTreeModel
{

	public LogTreeModel(UserProfile up)
	{
		super(up);
	}

	public DefaultTreeModel getModel()
	{
	
		String rootDescription = StringUtils.printf(Messages.getString("LogTreeModel.TR_-_%s"), userProfile.getUserName());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootDescription, true);
		TRProfile[] trProfiles = userProfile.getTRProfiles();
		int len = trProfiles.length;
		for (int i = 0; i < len; i++)
		{
			TRProfile trProfile = trProfiles[i];
			String trDescription = trProfile.getDescription();

			DefaultMutableTreeNode trNode = new DefaultMutableTreeNode(trDescription, true);
			// The description given to the constructor is replaced here, so the node's user object
			// is the TRProfile itself, which LogControl casts back.
			trNode.setUserObject(trProfile);

			/* Add j-log with this TR */
			DefaultMutableTreeNode jLogNode = new DefaultMutableTreeNode(Messages.getString("LogTreeModel.J_log"), true); //$NON-NLS-1$
			trNode.add(jLogNode);

			/* Add c-log with this TR */
			DefaultMutableTreeNode cLogNode = new DefaultMutableTreeNode(Messages.getString("LogTreeModel.C_log"), true); //$NON-NLS-1$
			trNode.add(cLogNode);

			root.add(trNode);
		}

		// Each call returns a new model, so nodes from an earlier model are not shared with it.
		return new DefaultTreeModel(root);
	}


}
