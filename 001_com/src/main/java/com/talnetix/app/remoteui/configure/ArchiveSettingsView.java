/*
 * Holds the auto, manual and search archive settings views on three tabs and forwards calls to
 * them. enableView switches the tab pane and all three views together. setConfig passes each view
 * its own settings plus the shared model type, license, hardware key and profile.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.SearchArchiveSettings;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A container panel for the auto, manual, and search
 * archvie setting panels.  This class manages all three 
 * archive setting views
 *
 */
public class ArchiveSettingsView extends JPanel
{
	private AutoArchiveSettingsView aasView;
	private ManualArchiveSettingsView masView;
	private SearchArchiveSettingsView sasView;
	private JTabbedPane tabPane;
	
	/**
	 * Stored from the last setConfig call; each tab receives the same license directly as a
	 * setConfig argument.
	 */
	private License featureLicense = null;
	private String hardwareKey = null;

	public ArchiveSettingsView(TRLanApplicationControl control)
	{
		// create the three views
		aasView = new AutoArchiveSettingsView(control);
		masView = new ManualArchiveSettingsView(control);
		sasView = new SearchArchiveSettingsView(control);
		
		tabPane = new JTabbedPane();

		/* Add the three tabbed panel views.
		 */		
		tabPane.addTab(
				Messages.getString("ArchiveSettingsView.Auto_archive"), aasView); //$NON-NLS-1$
		tabPane.addTab(
				Messages.getString("ArchiveSettingsView.Manual_archive"), masView); //$NON-NLS-1$
		tabPane.addTab(
				Messages.getString("ArchiveSettingsView.Search_archive"), sasView); //$NON-NLS-1$
		
		setLayout(new BorderLayout());
		add(tabPane, BorderLayout.CENTER);
	}

	public void enableView(boolean enable)
	{
		tabPane.setEnabled(enable);
		aasView.enableView(enable);
		masView.enableView(enable);
		sasView.enableView(enable);
	}

	public void handleLeavingTab() {
	}

    /**
     * Enables or disables the whole container, so allowUpdate(true) at the end of setConfig
     * re-enables all three tabs.
     */
    protected void allowUpdate(boolean flag)
    {
        enableView(flag);
    }

	public void setConfig(int modelType, 
						  AutoArchiveSettings aas, 
						  ManualArchiveSettings mas,
						  SearchArchiveSettings sas,
						  License featureLicense,
						  String hardwareKey,
						  TRProfile aProfile)
	{
		this.featureLicense = featureLicense;
		this.hardwareKey = hardwareKey;

		// rebuild the tabs
		tabPane.removeAll();
		// Removing and re-adding the tabs in the same order leaves the first, auto archive tab
		// selected, because JTabbedPane selects index 0 when a tab is added to an empty pane.
		tabPane.addTab(
				Messages.getString("ArchiveSettingsView.Auto_archive"), aasView); //$NON-NLS-1$
		tabPane.addTab(
				Messages.getString("ArchiveSettingsView.Manual_archive"), masView); //$NON-NLS-1$
		tabPane.addTab(
				Messages.getString("ArchiveSettingsView.Search_archive"), sasView); //$NON-NLS-1$

		// The views are configured after the tabs are rebuilt, each with only its own settings
		// object, and the container is enabled only afterwards.
		aasView.setConfig(modelType, aas, featureLicense, hardwareKey, aProfile);
		masView.setConfig(modelType, mas, featureLicense, hardwareKey, aProfile);
		sasView.setConfig(modelType, sas, featureLicense, hardwareKey, aProfile);
		allowUpdate(true);
	}
}
