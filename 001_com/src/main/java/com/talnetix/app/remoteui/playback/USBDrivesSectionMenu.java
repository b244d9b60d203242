/*
 * Popup menu for the USB drives section of the playback tree, with a single item that reopens the
 * USB drive dialog. The dialog starts with the current user's stored drive letter. On OK, the new
 * letter is saved to the profile, playback stops and the section node is rebuilt.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.ConfigureUSBDlg;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class USBDrivesSectionMenu extends JPopupMenu
	implements ActionListener
{
	private static final long serialVersionUID = -8470110812766989456L;
	private PlaybackTreeController controller;
	private DefaultMutableTreeNode node;
	
	private JMenuItem selectDriveItem;
    
	public USBDrivesSectionMenu(
		PlaybackTreeController controller,
		DefaultMutableTreeNode node)
	{
		super();
		
		this.controller = controller;
		this.node = node;
		
		selectDriveItem = new JMenuItem(Messages.getString("USBDrivesSectionMenu.Select_drive")); 
	    add(selectDriveItem);
	    selectDriveItem.addActionListener(this);	    
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == selectDriveItem)
		{
			UserProfile userProfile = CurrentUser.getCurrentUser();
			String driveLetter = userProfile.getResourceUSB();
			ConfigureUSBDlg dlg = new ConfigureUSBDlg(BaseFrame.getFrame(), 
					driveLetter);
			dlg.show();
			if(dlg.okPressed())
			{
				driveLetter = dlg.getDriveLetter();
				userProfile.setResourceUSB(driveLetter);
				// Playback is stopped before the node is rebuilt, because the rebuilt node may
				// list recordings from another drive.
				PlaybackControl.getInstance().doStop();
				controller.rebuildNode(node);
			}
		}
	}
}
