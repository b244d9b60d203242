/*
 * Shows the unit's hardware key and the state of two license keys, one for ISDN and VoIP channels
 * and one for optional features, and lets the user enter new keys. setConfig decodes each key with
 * License, checks it against the hardware key and fills coloured status, expiry, channel count and
 * yes/no feature labels. It also stores the settings and hardware key that handleApply and
 * handleRestore reuse. handleApply copies the stored settings, puts the text of both LicenseFields
 * into the copy, redisplays it through setConfig and then sends it to the configuration service.
 * Channel counts are blanked when the channel key fails the hardware check, while feature flags
 * are shown whatever the feature key's status.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.LicenseField;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.LicenseSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class LicenseView extends BaseView {	
	
	/**
	 * Colour for a valid status and for allowed features; Color.RED marks invalid keys and
	 * features that are not allowed.
	 */
	private Color DarkGreen = new Color(0, 150, 0);

	private static final long serialVersionUID = -6951734175237884568L;

	private JPanel hardwareKeyPanel;
    private JLabel hardwareKeyLbl;
    
    private JPanel channelLicensePanel;
    private LicenseField channelLicenseField;
    private JLabel channelStatusLbl;
    private JLabel channelExpiryDateLbl;
    private JLabel isdnChannelsLbl;
    private JLabel voipChannelsLbl;
    
    private JPanel featureLicensePanel;
    private LicenseField featureLicenseField;
    private JLabel featureStatusLbl;
    private JLabel featureExpiryDateLbl;
    private JLabel extensionPoliciesLbl;
    private JLabel signallingMappingLbl;
    private JLabel internalDialPlanLbl;
    private JLabel smdrParsingLbl;
    private JLabel snmpIntegrationLbl;
    private JLabel networkArchiveLbl;
    private JLabel rodAgentsLbl;
    
    /**
     * Settings last given to setConfig; handleApply copies them so every field except the two keys
     * comes from them, and handleRestore redisplays them.
     */
    private LicenseSettings settings;
    
    /**
     * Hardware key from setConfig; setStatus reads this field to check each license, so it has to
     * be assigned before setStatus runs.
     */
    private String hardwareKeyString;
    
    /**
     * Results of the last hardware checks, assigned by setConfig; only the channel result changes
     * the display, by deciding whether channel counts are shown.
     */
    private boolean channelLicenseValid = false;
    private boolean featureLicenseValid = false;
	
	public LicenseView(TRLanApplicationControl control) {
		super(control);
		
		/***************************Hardware key panel ***************************/
		hardwareKeyPanel = new JPanel(new BorderLayout());
		hardwareKeyPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LicenseView.HardwareKey"))); //$NON-NLS-1$
		
		//hardware key label
		hardwareKeyLbl = new JLabel("0000 - 0000 - 0000"); //$NON-NLS-1$
		hardwareKeyPanel.add(hardwareKeyLbl,BorderLayout.NORTH);
		
		//fix the width
		hardwareKeyPanel.setPreferredSize(new Dimension(500, 30));
		
		
		/***************************Channel license panel ***************************/
		channelLicensePanel = new JPanel(new BorderLayout());
		channelLicensePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LicenseView.VOIPnISDNLicense"))); //$NON-NLS-1$
		
		/* license field for the key, with label */
		channelLicenseField = new LicenseField();
		
		JPanel topChannelPanel = new JPanel();
		topChannelPanel.setLayout(new SpringLayout());
		topChannelPanel.add(new JLabel(Messages.getString("LicenseView.LicenseKey"))); //$NON-NLS-1$
		topChannelPanel.add(channelLicenseField);
		// One row and two columns: the key label followed by the license field.
		SpringUtilities.makeCompactGrid(topChannelPanel, 1, 2, 10, 3, 3, 3);
		
		channelLicensePanel.add(topChannelPanel,BorderLayout.NORTH);
		
		/* create some labels for the fields that cant be set here */
		channelStatusLbl = new JLabel(" "); //$NON-NLS-1$
		channelExpiryDateLbl = new JLabel(" "); //$NON-NLS-1$
		isdnChannelsLbl = new JLabel(" "); //$NON-NLS-1$
		voipChannelsLbl = new JLabel(" "); //$NON-NLS-1$
		
		//the first column is a formpanel with channel licence info
		FormPanel westChannelPanel = new FormPanel();
		westChannelPanel.addComponentLine("LicenseView.Status", channelStatusLbl);
        westChannelPanel.addComponentLine("LicenseView.ExpireDate", channelExpiryDateLbl);
        // Two blank lines give this column four lines, the same count as the other two columns in
        // the row.
        westChannelPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
        westChannelPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
        westChannelPanel.finishedAddingComponents(true);
        
        FormPanel centerChannelPanel = new FormPanel();
        centerChannelPanel.addComponentLine("LicenseView.ISDNchannels", isdnChannelsLbl);
        centerChannelPanel.addComponentLine("LicenseView.VOIPchannels", voipChannelsLbl);
        centerChannelPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
        centerChannelPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
        centerChannelPanel.finishedAddingComponents(true);
        
        FormPanel eastChannelPanel = new FormPanel();
        // The third column holds no data; these rows of spaces give it four lines and some width.
        eastChannelPanel.addComponentLine(new JLabel("                  "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        eastChannelPanel.addComponentLine(new JLabel("                  "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        eastChannelPanel.addComponentLine(new JLabel("                  "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        eastChannelPanel.addComponentLine(new JLabel("                  "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        eastChannelPanel.finishedAddingComponents(true);
        
        JPanel channelPanel = new JPanel();
        channelPanel.setLayout(new SpringLayout());
        channelPanel.add(westChannelPanel);
        channelPanel.add(centerChannelPanel);
        channelPanel.add(eastChannelPanel);
        // Lays the three columns side by side in a single row.
        SpringUtilities.makeCompactGrid(channelPanel, 1, 3, 10, 3, 3, 3);
        
		channelLicensePanel.add(channelPanel,BorderLayout.CENTER);
		
		/***************************Feature license panel ***************************/
		featureLicensePanel = new JPanel(new BorderLayout());
		featureLicensePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LicenseView.FeatureLicense"))); //$NON-NLS-1$
		
		/* license field for the key, with label */
		featureLicenseField = new LicenseField();
		JPanel topFeaturePanel = new JPanel();
		topFeaturePanel.setLayout(new SpringLayout());
		topFeaturePanel.add(new JLabel(Messages.getString("LicenseView.LicenseKey"))); //$NON-NLS-1$
		topFeaturePanel.add(featureLicenseField);
		SpringUtilities.makeCompactGrid(topFeaturePanel, 1, 2, 10, 3, 3, 3);
		
		featureLicensePanel.add(topFeaturePanel,BorderLayout.NORTH);
		
		/* create some labels for the fields that cant be set here */
		featureStatusLbl = new JLabel(" "); //$NON-NLS-1$
		featureExpiryDateLbl = new JLabel(" "); //$NON-NLS-1$
		extensionPoliciesLbl = new JLabel(" "); //$NON-NLS-1$
		signallingMappingLbl = new JLabel(" "); //$NON-NLS-1$
		internalDialPlanLbl = new JLabel(" "); //$NON-NLS-1$
		smdrParsingLbl = new JLabel(" "); //$NON-NLS-1$
		snmpIntegrationLbl = new JLabel(" "); //$NON-NLS-1$
		networkArchiveLbl = new JLabel(" "); //$NON-NLS-1$
		rodAgentsLbl = new JLabel(" "); //$NON-NLS-1$
		
		//the first column is a formpanel with feature licence info
		FormPanel westFeaturePanel = new FormPanel();
		westFeaturePanel.addComponentLine("LicenseView.Status", featureStatusLbl);
        westFeaturePanel.addComponentLine("LicenseView.ExpireDate", featureExpiryDateLbl);
        westFeaturePanel.addComponentLine(new JLabel(" "), new JLabel(" "));
        westFeaturePanel.addComponentLine(new JLabel(" "), new JLabel(" "));
        westFeaturePanel.finishedAddingComponents(true);
        
        FormPanel centerFeaturePanel = new FormPanel();
        centerFeaturePanel.addComponentLine("LicenseView.ExtensionPolicies", extensionPoliciesLbl);
        centerFeaturePanel.addComponentLine("LicenseView.SignallingMapping", signallingMappingLbl);
        centerFeaturePanel.addComponentLine("LicenseView.InternalDialPlan", internalDialPlanLbl);
        centerFeaturePanel.addComponentLine("LicenseView.SMDRParsing", smdrParsingLbl);
        centerFeaturePanel.finishedAddingComponents(true);
        
        FormPanel eastFeaturePanel = new FormPanel();
        eastFeaturePanel.addComponentLine("LicenseView.SNMPIntegration", snmpIntegrationLbl);
        eastFeaturePanel.addComponentLine("LicenseView.NetworkArchive", networkArchiveLbl);
        eastFeaturePanel.addComponentLine("LicenseView.RoDAgents", rodAgentsLbl);
        eastFeaturePanel.addComponentLine(new JLabel(" "), new JLabel(" "));
        eastFeaturePanel.finishedAddingComponents(true);
        
        JPanel featurePanel = new JPanel();
        featurePanel.setLayout(new SpringLayout());
        featurePanel.add(westFeaturePanel);
        featurePanel.add(centerFeaturePanel);
        featurePanel.add(eastFeaturePanel);
        SpringUtilities.makeCompactGrid(featurePanel, 1, 3, 10, 3, 3, 3);
        
		featureLicensePanel.add(featurePanel,BorderLayout.CENTER);
		
		/* create a single panel to hold the three panels */
		JPanel mainPanel = new JPanel(new SpringLayout());
		mainPanel.add(hardwareKeyPanel);
		mainPanel.add(channelLicensePanel);
		mainPanel.add(featureLicensePanel);
		// Stacks the hardware key, channel and feature panels in one column.
		SpringUtilities.makeCompactGrid(mainPanel, 3, 1, 10, 3, 3, 3);
		
		add(mainPanel);

	}

	/* (non-Javadoc)
	 * @see com.talnetix.app.remoteui.configure.BaseView#enableView(boolean)
	 */
	@Override
	public void enableView(boolean enable) {
		doSetEnabled(hardwareKeyPanel, enable);
		doSetEnabled(channelLicensePanel, enable);
		doSetEnabled(featureLicensePanel, enable);
	}

	public void setConfig(LicenseSettings settings, String hardwareKey) {
		// A null settings object leaves every label, the stored settings and the stored hardware
		// key unchanged.
		if(settings == null){
            return;
        }
        this.settings = settings;
        // Stored before any license is checked, because setStatus reads this field and both
        // setLicense calls are passed it.
        hardwareKeyString = hardwareKey;
        
        //create a license object we can use to read stuff from
        License channelLicense = new License(settings.getChannelLicenseKey());
        
        //load the hardware key and the channel license details
        hardwareKeyLbl.setText(hardwareKey);
        // The channel counts come back as short values and are printed in decimal.
        voipChannelsLbl.setText(Short.toString(channelLicense.getVoipChannels()));
        isdnChannelsLbl.setText(Short.toString(channelLicense.getIsdnChannels()));
        
        // A license without an expiry date shows the localized never text; otherwise the date is
        // printed as a two-digit day, an abbreviated month name and a four-digit year in the
        // default locale.
        if (channelLicense.getExpiryDate() == null)
        	channelExpiryDateLbl.setText(Messages.getString("LicenseView.never"));
        else
        	channelExpiryDateLbl.setText(new SimpleDateFormat("dd MMM yyyy").format(channelLicense.getExpiryDate())); //$NON-NLS-1$
        
        channelLicenseField.setLicense(channelLicense, hardwareKeyString);

        channelLicenseValid = setStatus(channelLicense,channelStatusLbl);
        
        // A channel key that fails the hardware check has its decoded channel counts hidden, so
        // numbers appear only for a key valid on this hardware.
        if (!channelLicenseValid){
        	voipChannelsLbl.setText("");
        	isdnChannelsLbl.setText("");
        }
        
        //create a license object we can use to read stuff from
        License featureLicense = new License(settings.getFeatureLicenseKey());
        
        featureLicenseField.setLicense(featureLicense, hardwareKeyString);
        
        // The feature key's status label is set here, but unlike the channel block, the yes/no
        // feature labels below are filled whether or not this key is valid for the hardware.
        featureLicenseValid = setStatus(featureLicense,featureStatusLbl);
        
        if (featureLicense.getExpiryDate() == null)
        	featureExpiryDateLbl.setText(Messages.getString("LicenseView.never"));
        else
        	featureExpiryDateLbl.setText(new SimpleDateFormat("dd MMM yyyy").format(featureLicense.getExpiryDate()));        	
        
        //Update extension policies
        setFeatureStatus(featureLicense.isExtensionRecordingPolicyAllowed(),extensionPoliciesLbl);
        
        //Update signalling IDs
         setFeatureStatus(featureLicense.isSignallingMappingAllowed(),signallingMappingLbl);
        
        //Update internal dial plan
        setFeatureStatus(featureLicense.isInternalDialPlanAllowed(),internalDialPlanLbl);
        
        //Update SMDR parsing
        setFeatureStatus(featureLicense.isCdrParsingAllowed(),smdrParsingLbl);
        
        //Update SNMP agent
        setFeatureStatus(featureLicense.isSnmpAlarmsAllowed(),snmpIntegrationLbl);
        
        //Update network archive
        setFeatureStatus(featureLicense.isNetworkArchiveAllowed(),networkArchiveLbl);
        
        //Update RoD agents
        setFeatureStatus(featureLicense.isRodAgentsAllowed(),rodAgentsLbl);
        
        // Called only after every label has been filled, as the last step of a non-null load.
        allowUpdate(true);
		
	}

	/**
	 * checks that the licence is valid for the given hardware and sets the
	 * status label.
	 * @param license to check
	 * @param lbl to update
	 */
	private boolean setStatus(License license, JLabel lbl) {
		String status = Messages.getString("LicenseView.Invalid");
        lbl.setForeground(Color.RED); 
        
        boolean statusValid = license.isValidForHardware(hardwareKeyString);
        if(statusValid){
            status = Messages.getString("LicenseView.Valid"); //$NON-NLS-1$
            lbl.setForeground(DarkGreen); 
        } 
        lbl.setText(status);
        return statusValid;
	}
	
	private void setFeatureStatus(boolean featureStatus, JLabel lbl){
		// Allowed features show the localized yes text in dark green, all others the localized no
		// text in red.
		String status = (featureStatus)?Messages.getString("LicenseView.Yes"):Messages.getString("LicenseView.No");
		lbl.setText(status);
		lbl.setForeground((featureStatus)?DarkGreen:Color.red); 
	}

	/* (non-Javadoc)
	 * @see com.talnetix.app.remoteui.configure.BaseView#handleApply()
	 */
	@Override
	int handleApply(Connection con, String allLabels[]) throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException {        
        // A copy of the stored settings carries every other field, and only its two keys are
        // replaced with the text in the license fields.
        LicenseSettings updatedSettings = new LicenseSettings(settings);
		updatedSettings.setChannelLicenseKey(new String(channelLicenseField.getLicenseKey()));
    	updatedSettings.setFeatureLicenseKey(new String(featureLicenseField.getLicenseKey()));
    	// Redisplays the typed keys before sending them, so status, expiry and feature labels
    	// follow the new keys; this also stores updatedSettings in settings, so a later
    	// handleRestore shows these keys even if the service rejects them.
    	setConfig(updatedSettings,hardwareKeyString);
        try{
            con.getConfigurationService().setLicenseSettings(con.getSecurityKey(), updatedSettings);
        }catch (InvalidSettingsException e){
            // A rejected key returns 2 and skips the tab refresh; security, remote and connection
            // errors pass to the caller as declared.
            return 2;
        }
        settings = updatedSettings;
        // Reached only after the service has accepted both keys.
        control.getConfigureControl().refreshTabGreying();
        return 0;
	}
		
	/* (non-Javadoc)
	 * @see com.talnetix.app.remoteui.configure.BaseView#handleRestore()
	 */
	@Override
	void handleRestore() {
		// Redisplays the stored settings and calls setLicense on both fields again with the stored
		// keys; before any settings are stored, setConfig gets null and returns without changing
		// anything.
		setConfig(settings,hardwareKeyString);
	}

}
