package com.talnetix.app.remoteui;

import com.talnetix.app.remoteui.configure.ConfigurePanel;
import com.talnetix.app.remoteui.log.LogPanel;
import com.talnetix.app.remoteui.monitor.MonitorPanel;
import com.talnetix.app.remoteui.playback.PlaybackPanel;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Defines the main panel for the application. The 4 tabbed panels are loaded here.
 */

public class TRLanApplicationPanel extends JPanel
{
	private MonitorPanel pnlMonitor;
	private PlaybackPanel pnlPlayback;
	private ConfigurePanel pnlConfigure;
	private LogPanel pnlLog;

	private JTabbedPane tabs = new JTabbedPane();

	public final static int MONITOR_PANEL = 0;
	public final static int PLAYBACK_PANEL = 1;
	public final static int CONFIGURE_PANEL = 2;
	public final static int LOG_PANEL = 3;

	public final static int FIRST_PANEL = MONITOR_PANEL;

	/**
	 * Creates the tabbed panel based on the defined security controls
	 * 
	 * @param appControl Instance of TRLanApplicationControl
	 * @param up User profile containing the security settings
	 */
	public TRLanApplicationPanel(TRLanApplicationControl appControl, UserProfile up)
	{
		// All four panels are created whatever the user's rights, so all four getters always
		// return a panel. The controllers must already exist.
		pnlMonitor = appControl.getMonitorControl().createMonitorPanel();
		pnlPlayback = appControl.getPlaybackControl().createPlaybackPanel();
		pnlConfigure = appControl.getConfigureControl().createConfigurePanel();
		pnlLog = appControl.getLogControl().createLogPanel();

		// Add the tabbed panels based on security settings

		int tabCnt = 0;

		// Tabs are added in a fixed order: monitor, playback, configure, log. Only the kinds the
		// profile allows are added.
		if (up.isAllowMonitor())
		{
			tabs.addTab(pnlMonitor.getDescription(),  pnlMonitor);
			tabCnt++;
		}

		if (up.isAllowPlay())
		{
			tabs.addTab(pnlPlayback.getDescription(), pnlPlayback);
			tabCnt++;
		}

		if (up.isAllowConfigure())
		{
			tabs.addTab(pnlConfigure.getDescription(), pnlConfigure);
			tabCnt++;
		}

		if (up.isAllowLogView())
		{
			tabs.addTab(pnlLog.getDescription(), pnlLog);
			tabCnt++;
		}

		tabs.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
		// Selecting index 0 on an empty tab pane would throw, so a user with no rights gets no
		// selection.
		if (tabCnt > 0) // Is there at least one tab?
		{
			tabs.setSelectedIndex(FIRST_PANEL);
		}

		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	public JTabbedPane getTabs()
	{
		return tabs;
	}
	public MonitorPanel getMonitorPanel()
	{
		return pnlMonitor;
	}

	public ConfigurePanel getConfigurePanel()
	{
		return pnlConfigure;
	}

	public LogPanel getLogPanel()
	{
		return pnlLog;
	}
	public PlaybackPanel getPlaybackPanel()
	{
		return pnlPlayback;
	}
}
