/*
 * Panel with a toolbar and a tree listing the current user's local folders under one root node.
 * The constructor reads the CD drive and the folder list from the user profile and builds the
 * first model from them. The external-location button takes an edited list from a dialog. It runs
 * doUpdateLocalFolders on a SwingWorker, and the worker's finish step calls
 * updateLocalFoldersComplete to hide the progress dialog, rebuild the model, stop playback and
 * notify PlaybackTreeController. The refresh button rebuilds the folder database in the
 * background. Choosing a folder in the tree publishes its path to SearchState.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixButton;
import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.ConfigureCDROMDlg;
import com.talnetix.app.remoteui.common.dlg.ConfigureExternalFileDlg;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.search.SearchState;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.FileMgr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

public class LocalResourceTreeView extends JPanel implements ActionListener, TreeSelectionListener
{
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui.playback"); //$NON-NLS-1$

	private TalnetixButton btnCD; 
	private TalnetixButton btnExternalFile;  
	private TalnetixButton btnRefreshFolders;
	
	private TalnetixTree tree;
	/**
	 * Folder paths shown as children of the root; loaded from the profile, replaced by the
	 * dialog's result, and null-checked by getModel.
	 */
	private Vector directoryList = null; 
	/**
	 * CD drive taken from the profile; passed to the CD dialog and replaced by its result on OK.
	 */
	private String driveLetter = null; 
	private JToolBar toolBar;
	/**
	 * Shared by the event handler, which creates and shows it, and the worker finish steps, which
	 * hide it and set it to null.
	 */
	private ProgressDialog progressDialog;
	private TRLanApplicationControl control;
	/**
	 * Captured from the dialog before the worker starts; doUpdateLocalFolders reads it to choose
	 * between adding new folders one by one and a full database rebuild.
	 */
	private boolean foldersRemoved;
	
	// images
	private ImageIcon imgCD = ImageLoader.getIcon("cd.gif"); //$NON-NLS-1$
	private ImageIcon imgFolder = ImageLoader.getIcon("look.gif"); //$NON-NLS-1$
	private ImageIcon imgNav = ImageLoader.getIcon("tree.gif"); //$NON-NLS-1$
	private ImageIcon imgRefresh = ImageLoader.getIcon("refreshFolder.gif"); //$NON-NLS-1$
	
	/**
	 * constructor
	 */
	public LocalResourceTreeView(TRLanApplicationControl control)
	{
		this.control = control;
		btnCD = new TalnetixButton(imgCD, Messages.getString("LocalResourceTreeView.Configure_CD_Drive_4")); //$NON-NLS-1$
		btnExternalFile = new TalnetixButton(imgFolder, Messages.getString("LocalResourceTreeView.Configure_External_File_location_5")); //$NON-NLS-1$
		
		btnCD.addActionListener(this);
		btnExternalFile.addActionListener(this);

		btnRefreshFolders = new TalnetixButton(imgRefresh, Messages.getString("LocalResourceTreeView.Refresh_Folders_1")); //$NON-NLS-1$
		btnRefreshFolders.addActionListener(this);
		
		// toolbar
		toolBar = new JToolBar();
		toolBar.setAlignmentX(LEFT_ALIGNMENT);
		
		toolBar.add(new JLabel(Messages.getString("LocalResourceTreeView.Modify_Local_resources_6"))); //$NON-NLS-1$
		toolBar.add(btnExternalFile);
		toolBar.add(btnRefreshFolders);	
		
		tree = new TalnetixTree();
        tree.setCellRenderer(new LocalResourceTreeRenderer());
        tree.setTransferHandler(new TableTreeTransferHandler());
		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		
        // The profile is found by the current user's name; driveLetter and directoryList must be
        // set before getModel is called below, or the tree would show only the root.
        String userName = control.getState().getCurrentUser().getUserName();
        UserProfile up = control.getUIConfigurationSettings().getUserProfile(userName);
		driveLetter = up.findCDDrive();
        directoryList = up.getResourcePathsList();
		tree.setModel(getModel());
        tree.setDragEnabled(true);
	}
	
	/** 
	 * handles actions by the user on the local resources. Modifies the
	 * current user's profile.
	 */
	public void actionPerformed(ActionEvent e)
	{
        // The profile is looked up again for every action, so changes go to the user who is
        // current at click time.
        String userName = control.getState().getCurrentUser().getUserName();
        UserProfile up = control.getUIConfigurationSettings().getUserProfile(userName);  
      

		if (e.getSource() == btnCD)
		{
			// On OK the new drive letter goes to both the field and the profile, and the tree is
			// rebuilt; the controller is notified whether or not OK was pressed.
			ConfigureCDROMDlg dlg = new ConfigureCDROMDlg(control.getRootFrame(), driveLetter);
			dlg.show();
			if (dlg.okPressed())
			{
				// update
				driveLetter = dlg.getDriveLetter();
				up.setResourceCD(driveLetter);
				tree.setModel(getModel());
			}
			PlaybackTreeController.getInstance().localResourcesUpdated();			
		}
		else if (e.getSource() == btnExternalFile) 
		{
			ConfigureExternalFileDlg dlg = new ConfigureExternalFileDlg(
					control.getRootFrame(), (String[])directoryList.toArray(new String[0])); 
			dlg.show();
			if (dlg.okPressed()) 
			{
			    logger.debug("Update local folders"); 
				// update
				directoryList = dlg.getDirectories();
				foldersRemoved = dlg.isRemovedSomePaths();
				SwingWorker worker = new SwingWorker( null )
				{
					public Object construct()
					{
						doUpdateLocalFolders();
						return null;
					}
					public void finished()
					{
						updateLocalFoldersComplete();
					}
				};
				worker.start();
				progressDialog = new ProgressDialog(BaseFrame.getFrame(), 
				Messages.getString("LocalResourceTreeView.Updating_Local_Folder_DB..._7"));  //$NON-NLS-1$
				progressDialog.setVisible(true);
			}
		}
		else if (e.getSource() == btnRefreshFolders)
		{
			// Refresh keeps the folder list and only rebuilds the database from it in the
			// background, without touching the tree model.
			SwingWorker worker = new SwingWorker( null )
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
					Messages.getString("LocalResourceTreeView.Refreshing_Local_Folders_2")); //$NON-NLS-1$
			progressDialog.setVisible(true);
		}
	}
	
	/**
	 * Compares the dialog's list with a snapshot of the profile's list. Example: profile [A, B],
	 * dialog [A, B, C], nothing removed: only C is created on disk if missing and added to the
	 * database. The profile then becomes [A, B, C]. With foldersRemoved true and dialog [A], no
	 * folder is added, the profile becomes [A], and the whole database is rebuilt.
	 */
	private void doUpdateLocalFolders()
	{
		List currrentPaths = new LinkedList(CurrentUser.getCurrentUser().getResourcePathsList());
		Vector temp = new Vector();
		for (int i = 0; i < directoryList.size(); i++)
		{
            // if the folders were not removed, folders not yet in the
            // current list are created if needed and added to the local folder database
            if (!foldersRemoved && !currrentPaths.contains(directoryList.get(i)))
            {
                boolean dirOK = true;
                File dir = new File((String)directoryList.get(i));
                if ( ! dir.exists())
                {
                    // The database entry is added only if the folder existed or makeDirs reported
                    // success.
                    dirOK = FileMgr.makeDirs((String)directoryList.get(i));
                }
                if(dirOK){
                	LocalFolderDatabase.getInstance().addFolder((String)directoryList.get(i));
                }
            }
            // Every path is copied to the new list whatever happened above, so the profile keeps a
            // folder even when it could not be created.
            temp.add(directoryList.get(i));
		}
		
		CurrentUser.getCurrentUser().setResourcePathsList(temp);
        // After a removal a full rebuild is run, rather than per-folder removals, and only after
        // the profile already holds the new list.
        if (foldersRemoved) LocalFolderDatabase.getInstance().rebuild();
	}	
    
    /**
     * Runs when the worker finishes: hides the dialog, rebuilds the tree from the new
     * directoryList, stops playback, and tells the playback tree that local resources changed.
     */
    private void updateLocalFoldersComplete()
    {
		progressDialog.setVisible(false);
		progressDialog = null;
		tree.setModel(getModel());

		PlaybackControl.getInstance().doStop();
        PlaybackTreeController.getInstance().localResourcesUpdated();
    }

    /** 
     * populates the tree from the configured local folders
     * @return new tree model
     */
	private DefaultTreeModel getModel()
	{
		// create the root node here
		DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode
		                                (Messages.getString("LocalResourceTreeView.Local_folders_8")); //$NON-NLS-1$
		// A null list gives a model holding only the root; otherwise each path becomes a PathObj
		// child in list order.
		if (directoryList != null) 
		{
			for (int i=0; i<directoryList.size(); i++)
			{ 
				DefaultMutableTreeNode dirNode = new DefaultMutableTreeNode(new PathObj((String)directoryList.get(i)));
				fileNode.add(dirNode);
			}
		}
		return new DefaultTreeModel(fileNode);
	}
    
    /**
     * @return the resource tree.
     */
    public JTree getResourceTree()
    {
        // The tree object itself never changes; updates only swap its model, so a reference
        // returned here stays valid.
        return tree;
    }

	/** 
	 * refresh view, called to update the view once all the changes made to the
	 * underlying model are complete.
	 */
	public void refreshView()
	{
		// Builds a fresh model from the current directoryList instead of editing the old one.
		tree.setModel(getModel());
	}

	/**
	 * Wraps a drive letter as a tree user object; toString gives the letter as the node label.
	 */
	public class CDObj
	{
		String driveLetter;
		public CDObj(String driveLetter)
		{
			this.driveLetter = driveLetter;
		}
		public String toString()
		{
			return driveLetter;
		}
	}
	
	/**
	 * Wraps a folder path as a tree user object; toString supplies both the node label and the
	 * value valueChanged sends to SearchState.
	 */
	public class PathObj
	{
		String path;
		public PathObj(String path)
		{
			this.path = path;
		}
		public String toString()
		{
			return path;
		}
	}
	
	/** callback for when selection is made on the tree component. */
	public void valueChanged(TreeSelectionEvent e)
	{
		// Ignores selection events that come from any component other than this tree.
		if (e.getSource() != tree)
		{
			return;
		}
		
		DefaultMutableTreeNode node = 
			(DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			
		// A folder node sets the search path; the root or any other node sets it to null.
		if (node.getUserObject() instanceof PathObj)
		{
			SearchState.getInstance().setLocalResourcePath(
			    ((PathObj)node.getUserObject()).toString());
		}
		else
		{
			SearchState.getInstance().setLocalResourcePath(null);
		}
	}
}
