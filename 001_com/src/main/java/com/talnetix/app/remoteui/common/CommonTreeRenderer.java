/*
 * Sets icons, tooltips and fonts for tree rows whose nodes are DefaultMutableTreeNode, after the
 * default renderer has set the text and colors. It handles payloads wrapped in CommonTreeObject,
 * where the type code decides the cast, and also raw ChannelSettings, TRProfile and String
 * payloads. A root node with none of these gets the folder icon. Recording profiles get a live or
 * dead icon from isActive and are split into dial-up, cascaded and direct kinds; cascaded ones
 * look up their host through CurrentUser.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.settings.ChannelSettings;
import com.talnetix.tech.util.StringUtils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CommonTreeRenderer  extends DefaultTreeCellRenderer {
		
	ImageIcon imgFolder = ImageLoader.getIcon("folder.gif");
	ImageIcon imgTR = ImageLoader.getIcon("recording.gif");
	ImageIcon imgDate = ImageLoader.getIcon("notedate.gif");
	ImageIcon imgLine = ImageLoader.getIcon("line.gif");
	ImageIcon imgDeadTR = ImageLoader.getIcon("recordingOff.gif");
	ImageIcon imgTRDialup = ImageLoader.getIcon("dialup.gif");
	ImageIcon imgTRDialupDead = ImageLoader.getIcon("dialupDead.gif");
	ImageIcon imgTRCascaded = ImageLoader.getIcon("cascaded.gif");
	ImageIcon imgTRCascadedDead = ImageLoader.getIcon("cascadedDead.gif");

	/**
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean sel,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus) {

		super.getTreeCellRendererComponent(
					tree,
					value,
					sel,
					expanded,
					leaf,
					row,
					hasFocus);	

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		Object obj = node.getUserObject();
		
		// One renderer instance paints every row, so the font set for an earlier TR row is cleared
		// before this row is styled.
		setFont(null);
		
		if(obj instanceof CommonTreeObject){
			CommonTreeObject treeObject = (CommonTreeObject)obj;
			// The type code must match the payload: LINE_SETTING expects ChannelSettings and
			// TR_PROFILE expects TRProfile, or the casts below fail.
			if(treeObject.getType() == CommonTreeObject.LINE_SETTING){
				setIcon(imgLine);
				setToolTipText(((ChannelSettings)treeObject.getUserObject()).toStringL());
			}else if(treeObject.getType() == CommonTreeObject.SECTION_HEADING){
				setIcon(imgFolder);
			}else if(treeObject.getType() == CommonTreeObject.TR_PROFILE){
				TRProfile p = (TRProfile)treeObject.getUserObject();
				if(p.isDialup()){
					setToolTipText(Messages.getString("CommonTreeRenderer.Dailed_Number___1") + p.getDialupNumber());
					setIcon(p.isActive() ? imgTRDialup: imgTRDialupDead);
				}else if(p.isCascaded()){
					// Needs CurrentUser's profile to be set. If the host ID is not found, the
					// tooltip is left as it was and only the icon changes.
					TRProfile cascadeHost = CurrentUser.getCurrentUser().getTRProfileByID(p.getCascadeHostID());
					if(cascadeHost != null){
						setToolTipText(StringUtils.printf(Messages.getString("CommonTreeRenderer.IP_address___%s_7"), p.getAddress()) + Messages.getString("CommonTreeRenderer._(dialed_through__3") + cascadeHost.getDescription() + ")");
					}
					setIcon(p.isActive() ? imgTRCascaded : imgTRCascadedDead);
				}else { 
					setToolTipText(StringUtils.printf(Messages.getString("CommonTreeRenderer.IP_address___%s_7"), p.getAddress()));
					setIcon(p.isActive() ? imgTR : imgDeadTR);
				}
				setFont(new Font("Dialog Black", Font.PLAIN, 11));
			}
		}
		
		// Separate chain for nodes that hold their payload directly. A root node holding a
		// CommonTreeObject also falls to the last branch, which replaces its icon with the folder.
		if(obj instanceof ChannelSettings) {
			setIcon(imgLine);
			setToolTipText(((ChannelSettings)obj).toStringL());
		}else if(obj instanceof TRProfile){
			
			TRProfile p = (TRProfile)obj;
			
			if(p.isDialup()){
				setToolTipText(Messages.getString("CommonTreeRenderer.Dailed_Number___5") + p.getDialupNumber());
				setIcon(p.isActive() ? imgTRDialup: imgTRDialupDead);
			}else if(p.isCascaded()){
				TRProfile cascadeHost = CurrentUser.getCurrentUser().getTRProfileByID(p.getCascadeHostID());
				if(cascadeHost != null){
					setToolTipText(StringUtils.printf(Messages.getString("CommonTreeRenderer.IP_address___%s_7"), p.getAddress()) + Messages.getString("CommonTreeRenderer._(dialed_through__7") + cascadeHost.getDescription() + ")");
				}
				setIcon(p.isActive() ? imgTRCascaded : imgTRCascadedDead);
			}else{
				setIcon(p.isActive() ? imgTR : imgDeadTR);
				setToolTipText(StringUtils.printf(Messages.getString("CommonTreeRenderer.IP_address___%s_7"), p.getAddress()));
			}
			setFont(new Font("Dialog Black", Font.PLAIN, 11));
		}else if(obj instanceof String){
			setIcon(imgDate);
			setToolTipText((String)obj);
		}else if(node.isRoot() && node.getParent() == null){
			setIcon(imgFolder);
			setToolTipText(Messages.getString("CommonTreeRenderer.TR_Folder_8"));
		}

		return this;

	}
}
