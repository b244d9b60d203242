package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.playback.TalnetixTreeObject;
import com.talnetix.app.remoteui.playback.NetworkShareNodeObject;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.tech.util.StringUtils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * TalnetixTreeRenderer class is a custom renderer to display the nodes of the JTree.
 */
public class TalnetixTreeRenderer extends DefaultTreeCellRenderer
{
	ImageIcon imgFolder		 	= ImageLoader.getIcon("folder.gif"); //$NON-NLS-1$
	ImageIcon imgTR			 	= ImageLoader.getIcon("recording.gif"); //$NON-NLS-1$
	ImageIcon imgDate		 	= ImageLoader.getIcon("notedate.gif"); //$NON-NLS-1$
	ImageIcon imgLine		 	= ImageLoader.getIcon("line.gif"); //$NON-NLS-1$
	ImageIcon imgDeadTR 		= ImageLoader.getIcon("recordingOff.gif"); //$NON-NLS-1$
	ImageIcon imgGroup 			= ImageLoader.getIcon("list.gif"); //$NON-NLS-1$
	ImageIcon imgNav 			= ImageLoader.getIcon("tree.gif"); //$NON-NLS-1$
	ImageIcon imgCD 			= ImageLoader.getIcon("cd.gif"); //$NON-NLS-1$
	ImageIcon imgUSB			= ImageLoader.getIcon("usb.gif"); //$NON-NLS-1$
	ImageIcon imgTRDialup		= ImageLoader.getIcon("dialup.gif"); //$NON-NLS-1$
	ImageIcon imgTRDialupDead	= ImageLoader.getIcon("dialupDead.gif"); //$NON-NLS-1$
	ImageIcon imgTRCascaded		= ImageLoader.getIcon("cascaded.gif"); //$NON-NLS-1$
	ImageIcon imgTRCascadedDead	= ImageLoader.getIcon("cascadedDead.gif"); //$NON-NLS-1$
	ImageIcon imgShare			= ImageLoader.getIcon("share.gif"); //$NON-NLS-1$
	ImageIcon imgShareDead 		= ImageLoader.getIcon("shareDead.gif"); //$NON-NLS-1$

	/**
	 * The superclass call is made first so that label text and selection colours are set. Only
	 * nodes holding TalnetixTreeObject are customised.
	 */
	public Component getTreeCellRendererComponent(JTree jtTree, Object objNode, boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow, boolean bHasFocus)
	{
		// Get the value from the default rendered
		super.getTreeCellRendererComponent(jtTree, objNode, bSelected, bExpanded, bLeaf, iRow, bHasFocus);

		DefaultMutableTreeNode dtnCurrentNode = (DefaultMutableTreeNode) objNode;

		// Special processing is done on nodes holding TalnetixTreeObject user objects
		if (dtnCurrentNode.getUserObject() instanceof TalnetixTreeObject)
		{
			TalnetixTreeObject atoNode = (TalnetixTreeObject) dtnCurrentNode.getUserObject();

			// Default behavior
			setFont(null);

			// Set the default icon for the current row type.
			switch (atoNode.getTreeRowType())
			{
				case TalnetixTreeObject.ROOT: 
				{
					setIcon(imgFolder); 
					setToolTipText(""); //$NON-NLS-1$
					break;
				}

				case TalnetixTreeObject.SECTION: 
				{
					setIcon(imgGroup); 
					setToolTipText(""); //$NON-NLS-1$
					break;
				}

				case TalnetixTreeObject.CD: 
				{
					setIcon(imgCD); 
					setToolTipText(Messages.getString("TalnetixTreeRenderer.CD_Drive_14")); //$NON-NLS-1$
					break;
				}

				case TalnetixTreeObject.USB: 
				{
					setIcon(imgUSB); 
					setToolTipText(Messages.getString("TalnetixTreeRenderer.USB_Drive_15")); //$NON-NLS-1$ 
					break;
				}

				case TalnetixTreeObject.LOCAL_FOLDER: 
				{
					setIcon(imgFolder); 
					setToolTipText(""); //$NON-NLS-1$ 
					break;
				}
				
				case TalnetixTreeObject.NETWORK_SHARE:
				{
					// get the NetworkShareNodeObject
					NetworkShareNodeObject nodeObject = (NetworkShareNodeObject)atoNode.getTreeRowValue();
					
					// set the icon based on the status
					setIcon((nodeObject.isAttached()) ? imgShare : imgShareDead); 
					setToolTipText(""); //$NON-NLS-1$ 
					break;
				}

				case TalnetixTreeObject.NETWORK_SHARE_TR:
				{
					setIcon(imgTR); 
					setToolTipText(""); //$NON-NLS-1$ 
					break;
				}

				case TalnetixTreeObject.NETWORK_SHARE_ARCHIVE:
				{
					setIcon(imgFolder); 
					setToolTipText(""); //$NON-NLS-1$ 
					break;
				}

				case TalnetixTreeObject.DATE: 
				{
					setIcon(imgDate); 
					setToolTipText(Messages.getString("TalnetixTreeRenderer.Set_search_date_11")); //$NON-NLS-1$
					break;
				}
				
				case TalnetixTreeObject.CHANNEL: 
				{
					setIcon(imgLine); 
					setToolTipText(Messages.getString("TalnetixTreeRenderer.Set_search_channel_12")); //$NON-NLS-1$ 
					break;
				}

				// Row type 10 is a TR node: the icon shows the connection kind (dialup, cascaded
				// or direct) and whether the TR is active.
				case TalnetixTreeObject.TR:
				{
					// get the TR Profile
					TRProfile trpTRUnit = (TRProfile)atoNode.getTreeRowValue();

					// based on the IP address and status of the TR, set the appropriate icon.
					if (trpTRUnit.isDialup())
					{
						setToolTipText(Messages.getString("TalnetixTreeRenderer.Dailed_Number___1") + trpTRUnit.getDialupNumber()); //$NON-NLS-1$ 
						setIcon((trpTRUnit.isActive()) ? imgTRDialup : imgTRDialupDead);
					}
					else if (trpTRUnit.isCascaded())
					{
						// lookup the host TR profile
						TRProfile cascadeHost = CurrentUser.getCurrentUser().getTRProfileByID(trpTRUnit.getCascadeHostID());
						
						// set the toolTip 
						setToolTipText(StringUtils.printf(Messages.getString("CommonTreeRenderer.IP_address___%s_7"), trpTRUnit.getAddress()) + Messages.getString("TalnetixTreeRenderer._(dialed_through__3") + cascadeHost.getDescription() + ")");  //$NON-NLS-1$ //$NON-NLS-2$ 

						setIcon((trpTRUnit.isActive()) ? imgTRCascaded : imgTRCascadedDead);
					}
					else
					{
						setToolTipText(StringUtils.printf(Messages.getString("TalnetixTreeRenderer.IP_address__%s_10"), trpTRUnit.getAddress())); //$NON-NLS-1$ 
						setIcon((trpTRUnit.isActive()) ? imgTR : imgDeadTR);
					}

					setFont(new Font("Dialog Black", Font.PLAIN, 11)); //$NON-NLS-1$

					break;
				}
			}
		}

		// return the renderer component
		return this;
	}
}
