/*
 * Popup menu for the CD-drives tree node with a single item that opens a drive dialog, preselected
 * with the current user's CD drive. If the user confirms, the chosen letter is saved to the
 * profile, playback is stopped, and the controller rebuilds the node this menu was created for.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.ConfigureCDROMDlg;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class CDDrivesSectionMenu extends JPopupMenu implements ActionListener
{
	private PlaybackTreeController controller;
	private DefaultMutableTreeNode node;
	
	private JMenuItem selectDriveItem;
	
	public CDDrivesSectionMenu(PlaybackTreeController controller, DefaultMutableTreeNode node)
	{
		this.controller = controller;
		this.node = node;

		selectDriveItem = new JMenuItem(Messages.getString("CDDrivesSectionMenu.Select_drive")); //$NON-NLS-1$
		
		add(selectDriveItem);
		
		selectDriveItem.addActionListener(this);		
	}
	
	public void actionPerformed(ActionEvent e)
	{		
		// Only the select item registers this listener, so no other source reaches the body.
		if (e.getSource() == selectDriveItem)
		{
			UserProfile userProfile = CurrentUser.getCurrentUser();
			String driveLetter = userProfile.findCDDrive();
			
			ConfigureCDROMDlg dlg = new ConfigureCDROMDlg(BaseFrame.getFrame(), driveLetter);
			dlg.show();
			
			// On cancel the profile, the player and the tree are left as they were.
			if (dlg.okPressed())
			{
				driveLetter = dlg.getDriveLetter();
				
				userProfile.setResourceCD(driveLetter);
				
				// Stop the player and rebuild the node for the new drive letter
				PlaybackControl.getInstance().doStop();	
				
				// The stop comes before the rebuild, so the player is not left on the old drive's
				// content while the node is rebuilt.
				controller.rebuildNode(node);
			}
		}
	}
}
