/*
 * Hosts the extension recording-policy view and the extension event view as two tabs, and passes
 * enabling and loading calls on to both.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ExtensionConfiguration;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ExtensionConfigurationView extends JPanel {

	private ExtensionRecordingSettingsView ersView;
	private ExtensionEventSettingsView eesView;
	private JTabbedPane tabPane;
	
	public ExtensionConfigurationView(TRLanApplicationControl control) {
		ersView = new ExtensionRecordingSettingsView(control);
		eesView = new ExtensionEventSettingsView(control);
		tabPane = new JTabbedPane();
		
		tabPane.addTab(Messages.getString("ExtensionConfigurationView.RecordingPolicies"), ersView); //$NON-NLS-1$
		tabPane.addTab(Messages.getString("ExtensionConfigurationView.Events"), eesView); //$NON-NLS-1$
		
		setLayout(new BorderLayout());
		add(tabPane, BorderLayout.CENTER);
	}
	
	/**
	 * Activates/De-activates this view's components.
	 */
	 public void enableView(boolean enable) 
	 {
		 // A disabled tab pane also stops the user from switching tabs, in addition to the
		 // subviews' own controls being disabled below.
		 tabPane.setEnabled(enable);
		 ersView.enableView(enable);
		 eesView.enableView(enable);
	 }
	 
	 public void handleLeavingTab()
	 {
	 }


	protected void allowUpdate(boolean flag) 
	{
		enableView(flag);
	}

	
	public void setConfig(int modelType,
			ExtensionConfiguration aConfig, 
			License featureLicense,
			String hardwareKey,
			TRProfile aProfile) {
		// Rebuilding the tabs leaves the first one, recording policies, selected after each load.
		tabPane.removeAll();
		tabPane.addTab(Messages.getString("ExtensionConfigurationView.RecordingPolicies"), ersView); //$NON-NLS-1$
		tabPane.addTab(Messages.getString("ExtensionConfigurationView.Events"), eesView); //$NON-NLS-1$
		// Both subviews receive the same configuration, license, hardware key and profile.
		ersView.setConfig(aConfig, featureLicense, hardwareKey, aProfile);
		eesView.setConfig(aConfig, featureLicense, hardwareKey, aProfile); 
		
		// Loading always ends with the tab pane and both subviews enabled.
		allowUpdate(true);
	}
	
}
