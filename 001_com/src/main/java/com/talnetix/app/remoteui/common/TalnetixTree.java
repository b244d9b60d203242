package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.playback.TalnetixTreeObject;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.settings.ChannelSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This is a custom tree implementation specific for TalnetixUI. It uses an TalnetixTreeModel to build the tree model.
 */
public class TalnetixTree extends JTree
{
	private ProgressDialog progressDialogDisonnecting;
	private TalnetixTreeListener talnetixTreeListener;
	private TROperationListener trOpListener;
	private TalnetixTreeModel talnetixModel;

	/**
	 * Constructor
	 */
	public TalnetixTree()
	{
		// registering the tree to provide tool tips
		ToolTipManager.sharedInstance().registerComponent(this);

		talnetixModel = null;

		// set tree rendering properties
		setCellRenderer(new CommonTreeRenderer());

		// Setup mouse event handling for right mouse clicks.
		addMouseListener(new MouseAdapter()
		{
			// Popup triggers differ by platform: some fire on press, others on release, so both
			// handlers check isPopupTrigger.
			public synchronized void mousePressed(java.awt.event.MouseEvent e)
			{
				// right-mouse handler
				if (e.isPopupTrigger())
				{
					handlePopup(e, e.getX(), e.getY());
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				// right-mouse handler
				if (e.isPopupTrigger())
				{
					handlePopup(e, e.getX(), e.getY());
				}
			}
		});
	}

	public TalnetixTreeModel getTalnetixModel()
	{
		return talnetixModel;
	}

	/**
	 * A RuntimeException from building the model is swallowed. The old tree model then stays,
	 * while talnetixModel already points to the new object.
	 */
	public void setTalnetixModel(TalnetixTreeModel model)
	{
		talnetixModel = model;

		// set the tree model
		try
		{
			setModel(talnetixModel.getModel());
		}
		catch (RuntimeException e)
		{
			// ignore
		}
	}

	public void addTalnetixTreeListener(TalnetixTreeListener talnetixTreeListener)
	{
		this.talnetixTreeListener = talnetixTreeListener;
	}

	public void addTROperationListener(TROperationListener listener)
	{
		this.trOpListener= listener;
	}

	private void handleDisconnectTR()
	{
		// progress bar setup
		progressDialogDisonnecting = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("TalnetixTree.Disconnecting_dialup_TR_1")); //$NON-NLS-1$
		progressDialogDisonnecting.setModal(false);
		progressDialogDisonnecting.setVisible(true);
		final ProgressDialog dialog = progressDialogDisonnecting;

		// listener and timer to perform the actual disconnect in the background
		ActionListener taskPerformer = new ActionListener()
		{
			// Order matters: listeners hear the pre-disconnect event first, then the disconnect
			// happens, then the post-disconnect event.
			public void actionPerformed(ActionEvent evt)
			{
				if (talnetixTreeListener != null)
				{
					talnetixTreeListener.handlePreTRDisconnect();
				}

				// disconnect
				ConnectionManager.getInstance().disconnectDialup();

				// notify listener
				if (talnetixTreeListener != null)
				{
					talnetixTreeListener.handleTRDisconnect();
				}

				// hide and destroy the progress dialog
				dialog.setVisible(false);
				if (progressDialogDisonnecting == dialog)
					progressDialogDisonnecting = null;
			}
		};

		// A one-shot 100 ms Swing timer lets the dialog paint before the blocking disconnect runs.
		// The action still runs on the event thread, so the UI is frozen while it runs.
		final Timer dialTimer = new Timer(100, taskPerformer);
		dialTimer.setRepeats(false);
		dialTimer.start();
	}

	/**
	 * Shows the admin-only context menu for a TR node at the click point. This needs a model to be
	 * set, because it reads the user profile from it.
	 */
	private void handlePopup(java.awt.event.MouseEvent e, int x, int y)
	{
		// get the current user
		UserProfile up = talnetixModel.getUserProfile();

		// right-mouse only supported for admin users
		if (up.isAdminUser() == false)
		{
			return;
		}

		// Kept in a final local so the anonymous listeners can pass this tree to the upgrade,
		// shutdown and restart handlers.
		final TalnetixTree tree = this;

		// determine if any row in the tree corresponds to the position
		// of the click.  If so, retrieve the current
		// path to that row in the tree
		final TreePath clickedElement = getPathForLocation(x, y);
		if (clickedElement == null)
		{
			return;
		}

		// convert the path to a tree node and set
		// it to be the selected node.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)clickedElement.getLastPathComponent();
		// The clicked node is selected before the menu opens, so getSelectedTR and the listeners
		// see the row that was right-clicked.
		setSelectionToNode(node);

		// Set custom context menu popup
		final TRProfile profile = getProfileFromNode(node);

		// Set the context menu for TR node object
		if (profile != null)
		{
			// create the menu items
			final JPopupMenu contextMenu = new JPopupMenu();

			// create the menu items
			final JMenuItem infoItem = new JMenuItem(Messages.getString("TalnetixTree.Info")); //$NON-NLS-1$
			final JMenuItem archiveItem = new JMenuItem(Messages.getString("TalnetixTree.Archive")); //$NON-NLS-1$
			final JMenuItem disconnectItem = new JMenuItem(Messages.getString("TalnetixTree.Disconnect_TR_3")); //$NON-NLS-1$
			final JMenuItem rebuildItem = new JMenuItem(Messages.getString("TalnetixTree.RebuildDB")); //$NON-NLS-1$
			final JMenuItem upgradeItem = new JMenuItem(Messages.getString("TalnetixTree.UpgradeSW")); //$NON-NLS-1$
			final JMenuItem loadSettingsItem = new JMenuItem(Messages.getString("TalnetixTree.LoadSettings")); //$NON-NLS-1$
			final JMenuItem saveSettingsItem = new JMenuItem(Messages.getString("TalnetixTree.SaveSettings")); //$NON-NLS-1$
			final JMenuItem shutdownItem = new JMenuItem(Messages.getString("TalnetixTree.Shutdown")); //$NON-NLS-1$
			final JMenuItem restartItem = new JMenuItem(Messages.getString("TalnetixTree.Restart")); //$NON-NLS-1$

			// register the proper event listeners
			disconnectItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					handleDisconnectTR();
				}
			});

			infoItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRInfo(profile);
					}
				}
			});

			rebuildItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRRebuildDB(profile);
					}
				}
			});

			upgradeItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRUpgradeSw(profile, tree);
					}
				}
			});

			loadSettingsItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRLoadSettings(profile);
					}
				}
			});

			saveSettingsItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRSaveSettings(profile);
					}
				}
			});

			shutdownItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRShutdown(profile, tree);
					}
				}
			});

			restartItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRRestart(profile, tree);
					}
				}
			});

			archiveItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (trOpListener != null)
					{
						trOpListener.handleTRArchive(profile);
					}
				}
			});

			// build the context menu
			disconnectItem.setEnabled(
					profile.isDialup() && 
					ConnectionManager.getInstance().isCurrentDialupProfile(profile) 
				);
			// Disconnect stays in the menu for every TR but is enabled only for the dialup profile
			// that is currently connected.
			contextMenu.add(disconnectItem);
			contextMenu.add(infoItem);
			contextMenu.add(archiveItem);
			contextMenu.add(rebuildItem);
			contextMenu.add(upgradeItem);
			contextMenu.add(loadSettingsItem);
			contextMenu.add(saveSettingsItem);
			contextMenu.add(shutdownItem);
			contextMenu.add(restartItem);

			// show the menu
			contextMenu.show(this, x, y);
		}
	}

	/**
	 * Returns null when the node holds no TR. Three node kinds are handled: a plain TRProfile, an
	 * TalnetixTreeObject of row type 10, and a CommonTreeObject of type 2.
	 */
	public TRProfile getProfileFromNode(DefaultMutableTreeNode node)
	{
		Object obj = node.getUserObject();

		TRProfile profile = null;

		// TR Node in the tree
		if (obj instanceof TRProfile)
		{
			profile = (TRProfile)obj;
		}

		// TR node found pre-connect tree
		else if (obj instanceof TalnetixTreeObject)
		{
			// cast to ATO
			TalnetixTreeObject userObj = (TalnetixTreeObject)obj;

			// TR node from pre-connect tree (row type 10)
			if (userObj.getTreeRowType() == TalnetixTreeObject.TR)
			{
				profile = (TRProfile)userObj.getTreeRowValue();
			}
		}

		// TR Node from pre-connect tree
		else if (obj instanceof CommonTreeObject)
		{
			CommonTreeObject userObj = (CommonTreeObject)obj;

			// check the type (2 = TR node)
			if (userObj.getType() == CommonTreeObject.TR_PROFILE)
			{
				profile = (TRProfile)userObj.getUserObject();
			}
		}

		return profile;
	}

	public void setSelectionToRootNode()
	{
		TreeModel model = getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		setSelectionPath(new TreePath(root.getPath()));
	}

	public void setSelectionToNode(DefaultMutableTreeNode node)
	{
		setSelectionPath(new TreePath(node.getPath()));
	}

	/**
	 * Searches only the root's children and grandchildren. A match needs equal row type, equal row
	 * info and an equal toString of the row value. Every node at those levels must hold an
	 * TalnetixTreeObject with a non-null value, or a cast or null error follows. If nothing matches,
	 * the root is selected and false is returned.
	 */
	public boolean setPlaybackSelection(TalnetixTreeObject previousSelection)
	{
		TreeModel model = getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

		for (int childNumber = 0; childNumber < root.getChildCount(); childNumber++)
		{
			DefaultMutableTreeNode sectionNode = (DefaultMutableTreeNode)root.getChildAt(childNumber);
			TalnetixTreeObject sectionObject = (TalnetixTreeObject)sectionNode.getUserObject();

			// if the node is a match, return it
			if (sectionObject.getTreeRowType() == previousSelection.getTreeRowType() &&
				sectionObject.getTreeRowInfo() == previousSelection.getTreeRowInfo() && 
				sectionObject.getTreeRowValue().toString().equals(previousSelection.getTreeRowValue().toString()))
			{
				setSelectionPath(new TreePath(sectionNode.getPath()));
				return true;	
			}

			// check subordinate nodes
			for (int secondaryNodeNumber = 0; secondaryNodeNumber < sectionNode.getChildCount(); secondaryNodeNumber++)
			{
				DefaultMutableTreeNode secondaryNode = (DefaultMutableTreeNode)sectionNode.getChildAt(secondaryNodeNumber);
				TalnetixTreeObject secondaryTreeObject = (TalnetixTreeObject)secondaryNode.getUserObject();

				// if the node is a match, return it
				if (secondaryTreeObject.getTreeRowType() == previousSelection.getTreeRowType() &&
					secondaryTreeObject.getTreeRowInfo() == previousSelection.getTreeRowInfo() && 
					secondaryTreeObject.getTreeRowValue().toString().equals(previousSelection.getTreeRowValue().toString()))
				{
					setSelectionPath(new TreePath(secondaryNode.getPath()));
					return true;	
				}
			}
		}

		// no match found
		setSelectionPath(new TreePath(root.getPath()));
		return false;
	}

	/**
	 * Sets the current selection in the current tree to the TRProfile identified as an input param. If found,
	 * the return value is true. If not found, then return value is false.
	 */
	public boolean setSelection(TRProfile profile)
	{
		TreeModel model = getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

		for (int childNumber = 0; childNumber < root.getChildCount(); childNumber++)
		{
			DefaultMutableTreeNode profileNode = (DefaultMutableTreeNode)root.getChildAt(childNumber);
			Object userObj = profileNode.getUserObject();

			// check to see if this is the node
			if (userObj == profile ||
					(userObj instanceof CommonTreeObject && ((CommonTreeObject)userObj).getUserObject() == profile))
			{
				setSelectionPath(new TreePath(profileNode.getPath()));
				return true;
			}
		}

		// no match found
		setSelectionPath(new TreePath(root.getPath()));
		return false;
	}

	/**
	 * Sets the current selection in the current tree to the TRProfile identified as an input param. If found,
	 * the return value is true. If not found, then return value is false. If found, this additionally sets
	 * the selection to the channel ID passed in.
	 */
	public boolean setSelection(TRProfile profile, int channel)
	{
		TreeModel model = getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

		for (int childNumber = 0; childNumber < root.getChildCount(); childNumber++)
		{
			DefaultMutableTreeNode profileNode = (DefaultMutableTreeNode)root.getChildAt(childNumber);
			Object userObj = profileNode.getUserObject();

			// check to see if this is the node
			if (userObj == profile ||
					(userObj instanceof CommonTreeObject && ((CommonTreeObject)userObj).getUserObject() == profile))
			{
				// look for the matching node
				DefaultMutableTreeNode matchingNode = getMatchingChildNode(profileNode, channel);

				if (matchingNode != null)
				{
					// set the channel selection
					setSelectionPath(new TreePath(matchingNode.getPath()));
					return true;
				}
			}
		}

		// no match found
		setSelectionPath(new TreePath(root.getPath()));
		return false;
	}

	/**
	 * Recurses into group nodes (type 3). When a group holds no match, the search goes on with the
	 * following groups and line nodes.
	 */
	private DefaultMutableTreeNode getMatchingChildNode(DefaultMutableTreeNode parent, int channel)
	{
		// look for the child node matching the channel specified
		for (int lineNumber = 0; lineNumber < parent.getChildCount(); lineNumber++)
		{
			DefaultMutableTreeNode lineNode = (DefaultMutableTreeNode)parent.getChildAt(lineNumber);
			Object uObj = lineNode.getUserObject();

			// does this node match the channel ID?
			if (uObj instanceof CommonTreeObject)
			{
				CommonTreeObject cto = (CommonTreeObject)uObj;

				// check the node (3 = group, 1 = line)
				if (cto.getType() == CommonTreeObject.SECTION_HEADING)
				{
					DefaultMutableTreeNode groupMatch = getMatchingChildNode(lineNode, channel);

					if (groupMatch != null)
					{
						return groupMatch;
					}
				}
				else if (cto.getType() == CommonTreeObject.LINE_SETTING)
				{
					ChannelSettings cs = (ChannelSettings)cto.getUserObject();

					if (channel == cs.getId())
					{
						return lineNode;
					}
				}
			}
		}

		// no match found
		return null;
	}

	/**
	 * Returns null when recIDStr is not a valid integer or when no profile has that recorder ID.
	 */
	public TRProfile getTRProfile(String recIDStr)
	{
		try
		{
			// get the current user 
			UserProfile userProfile = CurrentUser.getCurrentUser();

			// Convert String to int 
			int recID = Integer.parseInt(recIDStr);

			// get array of TRProfiles
			TRProfile[] trProfiles = userProfile.getTRProfiles();

			for (int i = 0; i < trProfiles.length; i++)
			{
				if (recID == trProfiles[i].getRecorderID())
				{
					return trProfiles[i];
				}
			}

			// no matching record ID found
			return null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Walks the selected path from the root down and returns the first TR found, so a line node
	 * under a TR resolves to its TR. Row type 8 stores the recorder ID as a String, which is
	 * resolved through the current user's profiles.
	 */
	public TRProfile getSelectedTR()
	{
		TRProfile profile = null;

		TreePath path = getSelectionPath();

		if (path == null)
		{
			return null;
		}

		Object[] objects = path.getPath();

		for (int i = 0; i < objects.length; i++)
		{
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode)objects[i];
			Object obj = tn.getUserObject();

			// TR Node in the tree
			if (obj instanceof TRProfile)
			{
				profile = (TRProfile)obj;
				break;
			}

			// TR node found pre-connect tree
			else if (obj instanceof TalnetixTreeObject)
			{
				// cast to ATO
				TalnetixTreeObject userObj = (TalnetixTreeObject)obj;

				// TR node from pre-connect tree (row type 10)
				if (userObj.getTreeRowType() == TalnetixTreeObject.TR)
				{
					profile = (TRProfile)userObj.getTreeRowValue();
					break;
				}

				// TRProfile from pre-admin tree (row type 8)
				else if (userObj.getTreeRowType() == TalnetixTreeObject.NETWORK_SHARE_TR)
				{
					profile = getTRProfile((String)userObj.getTreeRowValue());
					break;
				}
			}

			// TR Node from pre-connect tree
			else if (obj instanceof CommonTreeObject)
			{
				CommonTreeObject userObj = (CommonTreeObject)obj;

				// check the type (2 = TR node)
				if (userObj.getType() == CommonTreeObject.TR_PROFILE)
				{
					profile = (TRProfile)userObj.getUserObject();
					break;
				}
			}
		}

		// return either the TRProfile found or null
		return profile;
	}

	/**
	 * Expects a selected node holding an TalnetixTreeObject. With no selection this throws.
	 */
	public int getSearchDevice()
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.getLastSelectedPathComponent();
		return ((TalnetixTreeObject)node.getUserObject()).getParentSection();
	}

	public void expandNode(DefaultMutableTreeNode node)
	{
		TreePath tp = new TreePath(node.getPath());
		expandPath(tp);
	}

	public void collapseNode(DefaultMutableTreeNode node)
	{
		TreePath tp = new TreePath(node.getPath());
		collapsePath(tp);
	}

	/**
	 * Returns the first ChannelSettings stored directly as a user object on the selected path. A
	 * line wrapped in a CommonTreeObject is not unwrapped here.
	 */
	public ChannelSettings getSelectedLine()
	{
		ChannelSettings cs = null;

		TreePath path = getSelectionPath();

		if (path == null)
		{
			return null;
		}

		Object[] objects = path.getPath();

		for (int i = 0; i < objects.length; i++)
		{
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode)objects[i];
			Object obj = tn.getUserObject();

			if (obj instanceof ChannelSettings)
			{
				cs = (ChannelSettings)obj;
				break;
			}
		}
		
		return cs;
	}
}
