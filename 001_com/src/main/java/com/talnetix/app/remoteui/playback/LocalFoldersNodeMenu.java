/*
 * Popup menu for a local-folder tree node with two actions: remove the folder from the current
 * user's resource paths, or refresh all local folders. Each action runs the database rebuild in a
 * SwingWorker and shows a progress dialog, which the worker's finished method hides and releases.
 * The parent node is then rebuilt through the controller.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class LocalFoldersNodeMenu extends JPopupMenu implements ActionListener
{
	private PlaybackTreeController controller;
	private DefaultMutableTreeNode node;
	
	private JMenuItem removeFolderItem;
	private JMenuItem refreshFolderItem;

	private ProgressDialog progressDialog;	
	
	public LocalFoldersNodeMenu(PlaybackTreeController controller, DefaultMutableTreeNode node)
	{
		this.controller = controller;
		this.node = node;

		removeFolderItem = new JMenuItem(Messages.getString("LocalFoldersNodeMenu.Remove_folder")); //$NON-NLS-1$
		refreshFolderItem = new JMenuItem(Messages.getString("LocalFoldersNodeMenu.Refresh_folder")); //$NON-NLS-1$
		
		add(removeFolderItem);
		add(refreshFolderItem);

		removeFolderItem.addActionListener(this);		
		refreshFolderItem.addActionListener(this);		
	}
	
	public void actionPerformed(ActionEvent e)
	{		
		// The cast requires the node to carry a TalnetixTreeObject whose value is the folder path
		// as a String.
		TalnetixTreeObject userObject = (TalnetixTreeObject)node.getUserObject();
		
		String dir = (String)userObject.getTreeRowValue();
		
		if (e.getSource() == removeFolderItem)
		{
			UserProfile userProfile = CurrentUser.getCurrentUser();
			Vector lfList = userProfile.getResourcePathsList();
			// Vector.remove drops the first entry equal to dir, so the node's path must match the
			// stored entry exactly.
			lfList.remove(dir);
			userProfile.setResourcePathsList(lfList);

			// Stop the player before the local folder database is rebuilt
			PlaybackControl.getInstance().doStop();	
			// The folder is passed in as the worker's argument. The rebuild it triggers scans
			// every remaining resource path, not only this one.
			SwingWorker worker = new SwingWorker(dir)
			{
				public Object construct()
				{
					LocalFolderDatabase.getInstance().removeFolder((String)getArgument());
					return null;
			    }
			    
			    public void finished()
			    {
			    	progressDialog.setVisible(false);
			    	progressDialog = null;
			    }					    
			};
			
			worker.start();			

			progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("LocalFoldersNodeMenu.Refreshing_local_folders")); //$NON-NLS-1$
			progressDialog.setVisible(true);	

			// Now rebuild the tree
			controller.rebuildNode((DefaultMutableTreeNode)node.getParent());
		}
		else if (e.getSource() == refreshFolderItem)
		{
			// Refresh needs no argument because it re-indexes every resource path of the user, not
			// only the folder behind this node.
			SwingWorker worker = new SwingWorker(null)
			{
				public Object construct()
				{
					LocalFolderDatabase.getInstance().rebuild();
					return null;
			    }
			    
			    public void finished()
			    {
			    	progressDialog.setVisible(false);
			    	progressDialog = null;
			    }					    
			};
			
			worker.start();			

			progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("LocalFoldersNodeMenu.Refreshing_local_folders")); //$NON-NLS-1$
			progressDialog.setVisible(true);	

			controller.rebuildNode((DefaultMutableTreeNode)node.getParent());
		}
	}
}
