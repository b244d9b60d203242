/*
 * Provides the right-click menu for one network share row in the playback tree, with remove,
 * attach and detach actions. Attach and detach run Windows net use commands on a SwingWorker while
 * a progress dialog is shown. The resulting drive letter is recorded through
 * NetworkShareNodeObject, whose state lives in the NetworkShareState singleton keyed by share
 * path. Remove drops the share's entry from the current user's network archive list. It then saves
 * the profile to RemoteUIDB and CurrentUser and asks the controller to rebuild the parent node.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.RemoteUIDB;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.settings.NetworkShareType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class NetworkShareNodeMenu extends JPopupMenu implements ActionListener {

	/**
	 * Used to rebuild tree nodes after a share is attached, detached or removed.
	 */
	private PlaybackTreeController controller;

	/**
	 * The tree node this menu was opened on; its user object must wrap a NetworkShareNodeObject.
	 */
	private DefaultMutableTreeNode node;

	private JMenuItem removeShareItem;
	private JMenuItem attachItem;
	private JMenuItem detachItem;

	/**
	 * One field serves all three actions: it is set on the calling thread just after each worker
	 * starts, and the worker's finished() clears it.
	 */
	private ProgressDialog progressDialog;

	public NetworkShareNodeMenu(PlaybackTreeController controller, DefaultMutableTreeNode node) {
		this.controller = controller;
		this.node = node;
		this.removeShareItem = new JMenuItem(Messages.getString("NetworkShareNodeMenu.Remove_share")); //$NON-NLS-1$
		this.attachItem = new JMenuItem(Messages.getString("NetworkShareNodeMenu.Attach_share")); //$NON-NLS-1$
		this.detachItem = new JMenuItem(Messages.getString("NetworkShareNodeMenu.Detach_share")); //$NON-NLS-1$
		this.add(this.removeShareItem);
		this.add(this.attachItem);
		this.add(this.detachItem);
		this.removeShareItem.addActionListener(this);
		this.attachItem.addActionListener(this);
		this.detachItem.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		TalnetixTreeObject userObject = (TalnetixTreeObject) this.node.getUserObject();
		NetworkShareNodeObject nodeObject = (NetworkShareNodeObject) userObject.getTreeRowValue();
		// Each branch looks the share up again by its nsPath, so the user object must still be an
		// TalnetixTreeObject wrapping a NetworkShareNodeObject when the item is chosen.
		if (e.getSource() == this.removeShareItem) {
			// Detach and remove
			UserProfile userProfile = CurrentUser.getCurrentUser();
			Vector<ArchiveSettings> asList = userProfile.getNetworkArchiveList();
			String nsPath = nodeObject.getArchiveSettings().getNsPath();
			// Shares match by exact, case-sensitive nsPath equality and only the first match is
			// handled; if none matches, the list is saved back unchanged.
			for (int i=0; i<asList.size(); i++) {
				ArchiveSettings as = asList.get(i);
				if (as.getNsPath().compareTo(nsPath) == 0) {
					if (nodeObject.isAttached()) {
						// Detach the share
						SwingWorker worker = new SwingWorker(nodeObject.getLocalDrive()) {
							public Object construct() {
								detachShare((String) getArgument());
								return null;
							}

							public void finished() {
								progressDialog.setVisible(false);
								progressDialog = null;
							}
						};
						worker.start();
						progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("NetworkShareNodeMenu.Detaching")); //$NON-NLS-1$
						progressDialog.setVisible(true);
						nodeObject.setLocalDrive(NetworkShareNodeObject.NO_DRIVE);
					}
					// Remove the share from the list
					asList.remove(i);
					break;
				}
			}
			userProfile.setNetworkArchiveList(asList);
			UIConfigurationSettings uiSettings = RemoteUIDB.getInstance().getUIConfigurationSettings();
			uiSettings.setUserProfile(userProfile);
			// Update user profile
			RemoteUIDB.getInstance().setUIConfigurationSettings(uiSettings);
			CurrentUser.setUserProfile(userProfile);
			CurrentUser.setSettings(uiSettings);
			// The parent section node is rebuilt, not this one, because this node's share has been
			// dropped from the saved list.
			this.controller.rebuildNode((DefaultMutableTreeNode) this.node.getParent());
		}
		else if (e.getSource() == this.attachItem) {
			// Attach does nothing for a share that already has a drive recorded in
			// NetworkShareState.
			if (nodeObject.isAttached()) {
				return;
			}
			SwingWorker worker = new SwingWorker(nodeObject) {
				public Object construct() {
					UserProfile userProfile = CurrentUser.getCurrentUser();
					Vector<ArchiveSettings> asList = userProfile.getNetworkArchiveList();
					// This local shadows the outer nodeObject and is the same object that was
					// passed as the worker argument.
					NetworkShareNodeObject nodeObject= (NetworkShareNodeObject) getArgument();
					String nsPath = nodeObject.getArchiveSettings().getNsPath();
					for (int i=0; i<asList.size(); i++) {
						ArchiveSettings as = asList.get(i);
						if (as.getNsPath().compareTo(nsPath) == 0) {
							// Attach this share
							String localDrive = attachShare(as);
							// A null drive means net use could not be run or its output gave no
							// drive letter; the error has already been shown to the user.
							if (localDrive != null) {
								// Share attached
								nodeObject.setLocalDrive(localDrive);
								// Reload the node
								controller.rebuildNode(node);
							}
							break;
						}
					}
					return null;
				}

				public void finished() {
					progressDialog.setVisible(false);
					progressDialog = null;
				}
			};
			worker.start();
			this.progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("NetworkShareNodeMenu.Attaching")); //$NON-NLS-1$
			this.progressDialog.setVisible(true);
		}
		else if (e.getSource() == this.detachItem) {
			if (!nodeObject.isAttached()) {
				return;
			}
			// Detach this share
			SwingWorker worker = new SwingWorker(nodeObject) {
				public Object construct() {
					NetworkShareNodeObject nodeObject = (NetworkShareNodeObject) this.getArgument();
					detachShare(nodeObject.getLocalDrive());
					// The drive is cleared whatever net use reported, because detachShare returns
					// no result.
					nodeObject.setLocalDrive(NetworkShareNodeObject.NO_DRIVE);
					// Reload the node
					controller.rebuildNode(node);
					return null;
				}

				public void finished() {
					progressDialog.setVisible(false);
					progressDialog = null;
				}
			};
			worker.start();
			this.progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("NetworkShareNodeMenu.Detaching")); //$NON-NLS-1$
			this.progressDialog.setVisible(true);
		}
	}

	/**
	 * Runs net use to map the share to a free drive letter and returns that drive, for example
	 * "Z:". Returns null when the command cannot start or its output names no drive; in both cases
	 * the failure is printed and shown in an error dialog.
	 */
	private String attachShare(ArchiveSettings as) {
		String localDrive = null;
		Vector<String> cmdVector = new Vector<String>();
		cmdVector.add(new String("net")); //$NON-NLS-1$
		cmdVector.add(new String("use")); //$NON-NLS-1$
		cmdVector.add(new String("*")); //$NON-NLS-1$
		cmdVector.add(new String(as.getNsPath()));
		// Credentials are added only for Windows-type shares with a non-empty user name. For
		// example, user u and password p give net use * <path> p /user:u /persistent:no, and an
		// empty password leaves the password argument out.
		if (as.getNsType() == NetworkShareType.WIN.getType()) {
			if (as.getNsUserName().compareTo("") != 0) { //$NON-NLS-1$
				if (as.getNsPassword().compareTo("") != 0) { //$NON-NLS-1$
					cmdVector.add(new String(as.getNsPassword()));
				}
				cmdVector.add(new String("/user:" + as.getNsUserName())); //$NON-NLS-1$
			}
		}
		// /persistent:no stops the mapping from being restored at the next logon.
		cmdVector.add(new String("/persistent:no")); //$NON-NLS-1$
		String[] cmdLine = new String[cmdVector.size()];
		for (int idx=0; idx<cmdVector.size(); idx++) {
			cmdLine[idx] = cmdVector.get(idx);
		}
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmdLine);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(null, ioe.getMessage(), "System Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
		catch (SecurityException se) {
			se.printStackTrace();
			JOptionPane.showMessageDialog(null, se.getMessage(), "System Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
		// exec threw, and the error has already been shown.
		if (p == null) {
			return localDrive;
		}
		try {
			// exec succeeded, so p is not null at this point.
			p.waitFor();
		}
		catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		// Read the reply
		StringBuffer cmdOutput = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(p.getInputStream());
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				cmdOutput.append(line);
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// The drive is taken from characters 6 and 7 of the joined output. For output starting
		// "Drive Z: is now connected", index 6 is 'Z' and index 7 is ':', which gives "Z:".
		if (cmdOutput.length() > 8 && cmdOutput.charAt(7) == ':') {
			// Share was successfully attached
			localDrive = new String("" + cmdOutput.charAt(6) + cmdOutput.charAt(7)); //$NON-NLS-1$
			System.out.println("Share " + as.getNsPath() + " attached to " + localDrive); //$NON-NLS-1$//$NON-NLS-2$
		}
		else {
			// An error occured
			isr = new InputStreamReader(p.getErrorStream());
			br = new BufferedReader(isr);
			line = null;
			try {
				while ((line = br.readLine()) != null) {
					cmdOutput.append(line);
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			System.out.println(cmdOutput.toString());
			JOptionPane.showMessageDialog(null, cmdOutput.toString(), "System Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
		return localDrive;
	}

	/**
	 * Runs net use <drive> /delete and waits for it to exit. exec failures are only printed, and
	 * the command's output and exit code are never read, so callers cannot tell whether the drive
	 * was released.
	 */
	private void detachShare(String localDrive) {
		String[] cmdLine = new String[4];
		cmdLine[0] = new String("net"); //$NON-NLS-1$
		cmdLine[1] = new String("use"); //$NON-NLS-1$
		cmdLine[2] = localDrive;
		cmdLine[3] = new String("/delete"); //$NON-NLS-1$
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmdLine);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		catch (SecurityException se) {
			se.printStackTrace();
		}
		if (p == null) {
			return;
		}
		try {
			p.waitFor();
		}
		catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

}
