package com.talnetix.app.remoteui.playback;

import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the local resource tree of LocalResourceTreeView: the root, the CD drive and the
 * local folders, each with its own icon and the full path as tooltip.
 */
public class LocalResourceTreeRenderer extends DefaultTreeCellRenderer
{
	ImageIcon imgNav = ImageLoader.getIcon("tree.gif"); //$NON-NLS-1$
	ImageIcon imgCD = ImageLoader.getIcon("cd.gif"); //$NON-NLS-1$
	ImageIcon imgFolder = ImageLoader.getIcon("folder.gif"); //$NON-NLS-1$

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		Object obj = ((DefaultMutableTreeNode) value).getUserObject();
		if (obj instanceof LocalResourceTreeView.PathObj)
		{
			setIcon(imgFolder);
			setToolTipText(obj.toString());
		}
		else if (obj instanceof LocalResourceTreeView.CDObj)
		{
			setIcon(imgCD);
			setToolTipText(obj.toString());
		}
		else
		{
			setIcon(imgNav);
			setToolTipText(null);
		}
		return this;
	}
}
