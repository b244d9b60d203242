package com.talnetix.app.remoteui.log;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixBannerPanel;
import com.talnetix.app.remoteui.common.TalnetixSplitPane;
import com.talnetix.app.remoteui.common.TalnetixTree;

import javax.swing.JPanel;

/**
 * Event Log pane that shows the tree with TR profiles
 * and the list of events to the user.
 */
public class LogPanel extends TalnetixSplitPane
{

	private static final String	HEADING_ICON	= "eventLog.gif"; //$NON-NLS-1$
	TRLanApplicationControl		control;

	// The tree on the left
	TalnetixTree			treeView;
	// The event list on the right
	LogEventView				eventView;

	/**
	 * Create the split pane with the tree on the left and the event view on the right
	 */
	public LogPanel(TRLanApplicationControl control)
	{
		// The heading and the right panel use separate message keys.
		super(Messages.getString("LogPanel.Event_Log_1")); //$NON-NLS-1$
		this.control = control;

		treeView = new TalnetixTree();
		setLeftComponent(treeView);
		setRightComponent(createRightPanel());

	}

	/**
	 * Create a JPanel on right with the event list and
	 * panel with buttons at the bottom
	 */
	private JPanel createRightPanel()
	{
		String heading = Messages.getString("LogPanel.Event_Log_2"); //$NON-NLS-1$
		// control.getLogControl() has to return the LogControl at this point, because the event
		// view registers it as the listener for its buttons.
		eventView = new LogEventView(control.getLogControl());
		return new TalnetixBannerPanel(HEADING_ICON, heading, eventView);
	}
}
