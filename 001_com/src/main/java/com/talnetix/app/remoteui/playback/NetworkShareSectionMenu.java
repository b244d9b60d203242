/*
 * Provides the right-click menu for the network share section of the playback tree, with items to
 * add a share and to refresh the section. Adding opens NetworkShareDlg on new ArchiveSettings.
 * Only if OK is pressed is the result appended to the current user's network archive list. The
 * profile is then stored in RemoteUIDB and CurrentUser, and the section node is rebuilt.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.NetworkShareDlg;
import com.talnetix.app.remoteui.settings.RemoteUIDB;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.settings.ArchiveSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class NetworkShareSectionMenu extends JPopupMenu implements ActionListener {

	private PlaybackTreeController controller;

	private DefaultMutableTreeNode node;

	private JMenuItem addShareItem;
	private JMenuItem refreshItem;

	public NetworkShareSectionMenu(PlaybackTreeController controller, DefaultMutableTreeNode node) {
		this.controller = controller;
		this.node = node;
		this.addShareItem = new JMenuItem(Messages.getString("NetworkShareSectionMenu.Add_share")); //$NON-NLS-1$
		this.refreshItem = new JMenuItem(Messages.getString("NetworkShareSectionMenu.Refresh")); //$NON-NLS-1$
		this.add(this.addShareItem);
		this.add(this.refreshItem);
		addShareItem.addActionListener(this);
		refreshItem.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.addShareItem) {
			NetworkShareDlg nsDlg = new NetworkShareDlg(new ArchiveSettings());
			nsDlg.setVisible(true);
			if (nsDlg.isOKButtonPressed()) {
				UserProfile userProfile = CurrentUser.getCurrentUser();
				Vector<ArchiveSettings> asList = userProfile.getNetworkArchiveList();
				// There is no check for an existing share with the same nsPath, and
				// NetworkShareNodeMenu removes only the first match.
				asList.add(nsDlg.getArchiveSettings());
				userProfile.setNetworkArchiveList(asList);
				UIConfigurationSettings uiSettings = RemoteUIDB.getInstance().getUIConfigurationSettings();
				uiSettings.setUserProfile(userProfile);
				// Update user profile
				RemoteUIDB.getInstance().setUIConfigurationSettings(uiSettings);
				CurrentUser.setUserProfile(userProfile);
				CurrentUser.setSettings(uiSettings);
				// Update playback tree panel
				this.controller.rebuildNode(this.node);
			}
		}
		else if (e.getSource() == this.refreshItem) {
			// Refresh only rebuilds the node; it saves nothing and changes no drive mapping.
			this.controller.rebuildNode(this.node);
		}
	}

}
