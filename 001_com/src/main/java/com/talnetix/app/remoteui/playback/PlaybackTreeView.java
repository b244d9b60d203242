package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.TalnetixTreeRenderer;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Left side of the playback tab: the playback resources as two trees on two tabs, one listing
 * dates before channels and one channels before dates. PlaybackTreeController fills both trees.
 * Calls dragged from the call list onto a local folder node are copied there.
 */
public class PlaybackTreeView extends JPanel
{
	private TRLanApplicationControl control;
	private TalnetixTree dateTree;
	private TalnetixTree channelTree;
	private JTabbedPane treeTabs;

	public PlaybackTreeView(TRLanApplicationControl control)
	{
		this.control = control;

		dateTree = createTree();
		channelTree = createTree();

		treeTabs = new JTabbedPane();
		treeTabs.addTab(Messages.getString("PlaybackTreeView.Date"), //$NON-NLS-1$
				ImageLoader.getIcon("notedate.gif"), new JScrollPane(dateTree)); //$NON-NLS-1$
		treeTabs.addTab(Messages.getString("PlaybackTreeView.Channel"), //$NON-NLS-1$
				ImageLoader.getIcon("line.gif"), new JScrollPane(channelTree)); //$NON-NLS-1$

		setLayout(new BorderLayout());
		add(treeTabs, BorderLayout.CENTER);
		setMinimumSize(new Dimension(150, 100));
	}

	private TalnetixTree createTree()
	{
		TalnetixTree tree = new TalnetixTree();
		tree.setCellRenderer(new TalnetixTreeRenderer());
		tree.setTransferHandler(new TableTreeTransferHandler());
		return tree;
	}

	public TalnetixTree getDateTree()
	{
		return dateTree;
	}

	public TalnetixTree getChannelTree()
	{
		return channelTree;
	}

	public JTabbedPane getTreeTabs()
	{
		return treeTabs;
	}
}
