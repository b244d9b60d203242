/*
 * Popup menu for the local folders section with three actions: add a chosen directory, refresh
 * every folder, or remove every folder. Add and remove first change the current user's resource
 * path list and stop playback. Each action then runs its LocalFolderDatabase work in construct()
 * of a SwingWorker and shows a ProgressDialog, which the worker's finished() hides. The
 * progressDialog field is shared by the event handler and those worker callbacks. After
 * setVisible(true) returns, the handler asks the controller to rebuild the section's tree node.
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

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Context menu for the local folders section in the playback tree.
 */
public class LocalFoldersSectionMenu extends JPopupMenu implements ActionListener
{
	/**
	 * Owner of the tree; its rebuildNode is called on the section node after each action so the
	 * tree shows the new folder state.
	 */
	private PlaybackTreeController controller;
	private DefaultMutableTreeNode node; 
	private JMenuItem addFolderItem;
	private JMenuItem refreshAllItem;
	private JMenuItem removeAllItem;
	/**
	 * Created by actionPerformed and then hidden and set to null by the worker's finished(), so it
	 * holds at most the dialog of the latest action.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Only builds the three items and registers this menu as their listener; no profile or
	 * database work happens until an item fires.
	 */
	public LocalFoldersSectionMenu(final PlaybackTreeController controller, DefaultMutableTreeNode node)
	{
		this.controller = controller;
		this.node = node;
		
		addFolderItem = new JMenuItem(Messages.getString("LocalFoldersSectionMenu.Add_folder")); //$NON-NLS-1$
		refreshAllItem = new JMenuItem(Messages.getString("LocalFoldersSectionMenu.Refresh_all")); //$NON-NLS-1$
        removeAllItem = new JMenuItem(Messages.getString("LocalFoldersSectionMenu.Remove_all")); //$NON-NLS-1$
        
		add(addFolderItem);
        add(refreshAllItem);
        add(removeAllItem);
        
        addFolderItem.addActionListener(this);
        refreshAllItem.addActionListener(this);
        removeAllItem.addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	// Items are told apart by object identity of the event source, so only the three items
    	// built in the constructor trigger any branch.
    	if (e.getSource() == addFolderItem)
    	{
			JFileChooser chooser = new JFileChooser();
			// DIRECTORIES_ONLY makes the selected file a folder, so its absolute path can be
			// stored directly as a resource path.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); 
			int returnVal = chooser.showOpenDialog(BaseFrame.getFrame());
			// Cancel or an error return skips the whole branch, leaving profile, playback and
			// database unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				String dir = chooser.getSelectedFile().getAbsolutePath();
				
				UserProfile userProfile = CurrentUser.getCurrentUser();
				// The chosen path is appended to the end of the profile's list, and the list is
				// then written back through setResourcePathsList.
				Vector lfList = userProfile.getResourcePathsList();
				lfList.add(dir);
				userProfile.setResourcePathsList(lfList);
				
				// Background thread
				PlaybackControl.getInstance().doStop();
				// dir becomes the worker's argument and is read back through getArgument() inside
				// construct(), which adds only that one folder to the database.
				SwingWorker worker = new SwingWorker(dir)
				{
					public Object construct()
					{
						LocalFolderDatabase.getInstance().addFolder((String)getArgument()); 
						return null;
					}
					public void finished()
					{
						progressDialog.setVisible(false);
						progressDialog = null;
					}
				};
				// Starts the background work, then creates and shows the progress dialog that
				// finished() will hide.
				worker.start();
				progressDialog = new ProgressDialog(BaseFrame.getFrame(), 
						Messages.getString("LocalFoldersSectionMenu.Refreshing_local_folders")); 
				progressDialog.setVisible(true);

				// Runs after setVisible(true) returns, so the node is rebuilt from the updated
				// path list.
				controller.rebuildNode(node);
			}
    	}
    	else if (e.getSource() == refreshAllItem)
    	{
    		// Background thread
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
    		progressDialog = new ProgressDialog(BaseFrame.getFrame(), 
    		                 Messages.getString("LocalFoldersSectionMenu.Refreshing_local_folders")); //$NON-NLS-1$
    		progressDialog.setVisible(true);

    		controller.rebuildNode(node);
    	}
    	else if (e.getSource() == removeAllItem)
    	{
    		// The old list is kept in lfList before the profile is given a fresh empty Vector, so
    		// the worker still knows which folders to drop from the database.
    		UserProfile userProfile = CurrentUser.getCurrentUser();
    		Vector lfList = userProfile.getResourcePathsList();
    		userProfile.setResourcePathsList(new Vector());
 
    		// Background thread
    		PlaybackControl.getInstance().doStop();
    		SwingWorker worker = new SwingWorker(lfList)
    		{
    			public Object construct()
    			{
    				// Removes each old path in list order, for example [A, B] gives
    				// removeFolder(A) then removeFolder(B); an empty list makes no database calls.
    				Vector lfList = (Vector)getArgument();
    				for (int i=0; i<lfList.size(); i++)
    				{
    					LocalFolderDatabase.getInstance().removeFolder((String)lfList.get(i)); 
    				}
    				return null;
    			}
    			public void finished()
    			{
    				progressDialog.setVisible(false);
    				progressDialog = null;
    			}
    		};
    		worker.start();
    		progressDialog = new ProgressDialog(BaseFrame.getFrame(), 
                  Messages.getString("LocalFoldersSectionMenu.Refreshing_local_folders")); 
    		progressDialog.setVisible(true);
 
    		// Rebuilt from the now empty profile list, leaving the section with no folder
    		// children.
    		controller.rebuildNode(node);
    	}
    }
    
}
