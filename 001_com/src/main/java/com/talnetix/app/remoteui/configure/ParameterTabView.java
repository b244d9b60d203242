/*
 * Hosts the configuration views in one tabbed pane. Each settings view is created once from the
 * application control and kept for the life of the panel. The constructor adds all fifteen tabs
 * and then disables them, so none can be opened until enableTRTabs runs. enableTRTabs rebuilds the
 * tab list in the same fixed order and enables each tab from the channel license, the feature
 * license, the analog channel count and whether several TRs are selected. The TR_TAB_ fields
 * record where each tab sits after that rebuild, and the getters hand out the same view instances
 * that are shown in the tabs.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.security.License;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel contains tabbed pane for different parameter configuration.
 */
public class ParameterTabView extends JPanel
{
	private static final long serialVersionUID = -1291580542353035633L;
	/**
	 * Each view is created once in the constructor, and the same component instances are re-added
	 * on every rebuild in enableTRTabs.
	 */
	private ExtensionConfigurationView extensionConfigurationView;
	private ArchiveSettingsView archiveSettingsView;
	private NetworkSettingsView networkSettingsView;
	private GeneralSettingsView generalSettingsView;
	private TimeDateSettingsView timeDateSettingsView;
	private CallSettingsView callSettingsView;
	private AgentView    agentView;
	private SignallingIDMappingView signallingIDMappingView;
	private InternalDialPlanView internalDialPlanView;
	private VoipSettingsView voipSettingsView;
	private ISDNSettingsView isdnSettingsView;
	private AnalogChannelView analogChannelView;
	private PBXView		pbxView;
	private LicenseView licenseView;
	private SNMPSettingsView snmpSettingsView;
	/**
	 * The pane that holds every view; enableTRTabs empties and refills it.
	 */
	private JTabbedPane configTab;

	/**
	 * Tab positions in configTab, package-visible and rewritten by enableTRTabs as each tab is
	 * added. The starting values match the order in which the constructor adds the tabs. Every tab
	 * is always re-added in that order, so the fields end with the same values: 0 for General
	 * through 14 for SNMP.
	 */
	byte TR_TAB_GENERAL = 0;
	byte TR_TAB_TIMEDATE = 1;
	byte TR_TAB_CALL = 2;
	byte TR_TAB_NETWORK = 3;
	byte TR_TAB_EXTENSION = 4;
	byte TR_TAB_LICENSE = 5;
	byte TR_TAB_ANALOG_CHANNELS = 6;
	byte TR_TAB_VOIP = 7;
	byte TR_TAB_ISDN = 8;
	byte TR_TAB_SIGNALLING_MAPPING = 9;
	byte TR_TAB_INTERNAL_DIAL_PLAN = 10;	
	byte TR_TAB_ARCHIVE = 11;												  
	byte TR_TAB_AGENT = 12;
	byte TR_TAB_PBX = 13;
	byte TR_TAB_SNMP = 14;
	
	/**
	 * Every view receives the same object from control.getAppControl(); the control passed in is
	 * not kept.
	 */
	public ParameterTabView(ConfigureControl control)
	{
		super();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));

		extensionConfigurationView = new ExtensionConfigurationView(control.getAppControl());
		archiveSettingsView = new ArchiveSettingsView(control.getAppControl());
		networkSettingsView = new NetworkSettingsView(control.getAppControl());
		generalSettingsView = new GeneralSettingsView(control.getAppControl());
		timeDateSettingsView = new TimeDateSettingsView(control.getAppControl());
		callSettingsView = new CallSettingsView(control.getAppControl());
        agentView = new AgentView(control.getAppControl());
		signallingIDMappingView = new SignallingIDMappingView(control.getAppControl());
		internalDialPlanView = new InternalDialPlanView(control.getAppControl());
		voipSettingsView = new VoipSettingsView(control.getAppControl());
		isdnSettingsView = new ISDNSettingsView(control.getAppControl());
		analogChannelView = new AnalogChannelView(control.getAppControl());
		pbxView = new PBXView(control.getAppControl());
		licenseView = new LicenseView(control.getAppControl());
		snmpSettingsView = new SNMPSettingsView(control.getAppControl());
		configTab = new JTabbedPane();
		// Tabs are added in the same order as in enableTRTabs, so the default TR_TAB_ values are
		// correct before the first rebuild.
		configTab.addTab(Messages.getString("ParameterTabView.General_4"), generalSettingsView); //$NON-NLS-1$
        configTab.addTab(Messages.getString("ParameterTabView.Time_Date_5"), timeDateSettingsView); //$NON-NLS-1$
        configTab.addTab(Messages.getString("ParameterTabView.Call_Settings"),callSettingsView);
		configTab.addTab(Messages.getString("ParameterTabView.Network_3"), networkSettingsView);
		configTab
				.addTab(Messages.getString("ParameterTabView.Extensions"), extensionConfigurationView); //$NON-NLS-1$
		
		configTab.addTab(Messages.getString("ParameterTabView.License"), licenseView); //$NON-NLS-1$
		configTab.addTab(Messages.getString("ParamterTabView.Analog"), analogChannelView); //$NON-NLS-1$
		configTab.addTab(Messages.getString("ParameterTabView.VOIP"), voipSettingsView); //$NON-NLS-1$
		configTab.addTab(Messages.getString("ParameterTabView.ISDN"), isdnSettingsView); //$NON-NLS-1$
		configTab.addTab(Messages.getString("ParameterTabView.SignallingMapping"), signallingIDMappingView);
		configTab.addTab(Messages.getString("ParameterTabView.InternalDialPlan"), internalDialPlanView);
		configTab.addTab(Messages.getString("ParameterTabView.Archive_2"), archiveSettingsView); //$NON-NLS-1$
		
        configTab.addTab(Messages.getString("ParameterTabView.Agents"), agentView); //$NON-NLS-1$
		configTab.addTab(Messages.getString("ParameterTabView.PBX"), pbxView); //$NON-NLS-1$	
		configTab.addTab(Messages.getString("ParameterTabView.SNMP"), snmpSettingsView); //$NON-NLS-1$	

		
		add(configTab, BorderLayout.CENTER);
		
		// Starts with every tab disabled; tabs are turned on by enableTRTabs once license and
		// hardware details are known.
		disableAllTabs();
	}
	
	/**
	 * The getters return the same instances placed in the tabs, so changes made through them show
	 * in the pane.
	 */
	public LicenseView getLicenseView()
	{
		return licenseView;
	}
	
	public ExtensionConfigurationView getExtensionConfigurationView()
	{
		return extensionConfigurationView;
	}

	public ISDNSettingsView getISDNSettingsView()
	{
		return isdnSettingsView;
	}

	public ArchiveSettingsView getArchiveSettingsView()
	{
		return archiveSettingsView;
	}

	public GeneralSettingsView getGeneralSettingsView()
	{
		return generalSettingsView;
	}

	public NetworkSettingsView getNetworkSettingsView()
	{
		return networkSettingsView;
	}

	public VoipSettingsView getVoipSettingsView()
	{
		return voipSettingsView;
	}
	
	public AgentView getAgentView()
	{
		return agentView;
	}

	public AnalogChannelView getAnalogChannelView()
	{
		return analogChannelView;
	}

	public PBXView getPBXView()
	{
		return pbxView;
	}
	
	public TimeDateSettingsView getTimeDateSettingsView()
	{
		return timeDateSettingsView;
	}
	public InternalDialPlanView getInternalDialPlanView()
	{
		return internalDialPlanView;
	}
	public SignallingIDMappingView getSignallingIDMappingView()
	{
		return signallingIDMappingView;
	}
	
	public SNMPSettingsView getSnmpSettingsView()
	{
		return snmpSettingsView;
	}
	
    public CallSettingsView getCallSettingsView()
    {
        return callSettingsView;
    }
       
    /**
     * Disables whatever tabs the pane holds at the time of the call. The views stay in place, and
     * the tabs come back only through enableTRTabs or calls made on getTab().
     */
    public void disableAllTabs()
    {
        for (int i = 0; i < configTab.getTabCount(); i++) {
            configTab.setEnabledAt(i, false);
        }
    }
	/**
	 * Re-adds all tabs and enables or disables them based on the licenses and hardware.
	 * @param hardwareKey the hardware key
	 * @param multipleTRSelected <code>true</code> if multiple TRs are selected.
	 * Otherwise <code>false</code>
	 */	
	public void enableTRTabs(int modelType, License channelLicense, License featureLicense, int analogChannelCnt, String hardwareKey,
            boolean multipleTRSelected)
	{
        // Each license-based flag needs a license that is valid for hardwareKey and not expired.
        // VoIP and ISDN check the channel license and need more than zero channels of that kind.
        // Signalling mapping, internal dial plan, SNMP and agents check the feature license and
        // its matching permission. licenseValid is reused for both licenses, so the channel flags
        // must be computed before it is overwritten with the feature license result.
        boolean licenseValid;

        // channel license
        licenseValid = channelLicense.isValidForHardware(hardwareKey)
                && !channelLicense.isExpired();

        // analog
        boolean analog = (analogChannelCnt > 0);
        
        // voip
        boolean voip = licenseValid && (channelLicense.getVoipChannels() > 0);

        // isdn
        boolean isdn = (licenseValid && (channelLicense.getIsdnChannels() > 0));

        // feature license
        licenseValid = featureLicense.isValidForHardware(hardwareKey)
        && !featureLicense.isExpired();

        // signalling mapping
        boolean signallingMapping = (licenseValid && featureLicense.isSignallingMappingAllowed());

        // internal dial plan
        boolean internalDialPlan = (licenseValid && featureLicense
        .isInternalDialPlanAllowed());

        // snmp
        boolean snmp =  licenseValid && featureLicense.isSnmpAlarmsAllowed(); 
        
        //RoD agents
        boolean rodAgents =  licenseValid && featureLicense.isRodAgentsAllowed();
	    
		// Counts tab positions as they are added; a byte is enough for fifteen tabs, and each
		// index++ enables the tab just added before moving on.
		byte index = 0;

        // Removing every tab first makes the rebuild start at position 0, so the TR_TAB_ values
        // written below match the pane whatever it held before.
        configTab.removeAll();
    
        configTab.addTab(Messages.getString("ParameterTabView.General_4"),generalSettingsView); //$NON-NLS-1$
        // Each step adds a tab, stores its position in the matching TR_TAB_ field and then sets
        // whether it is enabled; General, Time/Date and Call are always enabled.
        TR_TAB_GENERAL = index;
        configTab.setEnabledAt(index++,true);
              
        configTab.addTab(Messages.getString("ParameterTabView.Time_Date_5"),timeDateSettingsView); //$NON-NLS-1$
        TR_TAB_TIMEDATE = index;
        configTab.setEnabledAt(index++,true);
              
        configTab.addTab(Messages.getString("ParameterTabView.Call_Settings"),callSettingsView);
        TR_TAB_CALL = index;
        configTab.setEnabledAt(index++,true);
              
        configTab.addTab(Messages.getString("ParameterTabView.Network_3"),networkSettingsView); //$NON-NLS-1$
        TR_TAB_NETWORK = index;
        // Only the network tab depends on the selection: it is disabled when several TRs are
        // selected, whatever the licenses say.
        configTab.setEnabledAt(index++,!multipleTRSelected);
              
        configTab.addTab(Messages.getString("ParameterTabView.Extensions"),extensionConfigurationView); //$NON-NLS-1$      
        TR_TAB_EXTENSION = index;
        configTab.setEnabledAt(index++,true);
              
        configTab.addTab(Messages.getString("ParameterTabView.License"),licenseView); //$NON-NLS-1$
        TR_TAB_LICENSE = index;
        configTab.setEnabledAt(index++,true);
              
        configTab.addTab(Messages.getString("ParamterTabView.Analog"),analogChannelView); //$NON-NLS-1$
        TR_TAB_ANALOG_CHANNELS = index;
        // The analog tab follows only analogChannelCnt being above zero, so it can be enabled even
        // when the channel license is invalid or expired.
        configTab.setEnabledAt(index++,analog);
            
			
		configTab.addTab(Messages.getString("ParameterTabView.VOIP"), voipSettingsView); //$NON-NLS-1$
        TR_TAB_VOIP = index;	
        configTab.setEnabledAt(index++, voip);
                          
        configTab.addTab(Messages.getString("ParameterTabView.ISDN"), isdnSettingsView); //$NON-NLS-1$
        TR_TAB_ISDN = index;
        configTab.setEnabledAt(index++,isdn);
                
        configTab.addTab(Messages.getString("ParameterTabView.SignallingMapping"),signallingIDMappingView);
        TR_TAB_SIGNALLING_MAPPING = index;
        configTab.setEnabledAt(index++,signallingMapping);
                
        configTab.addTab(Messages.getString("ParameterTabView.InternalDialPlan"),internalDialPlanView);
        TR_TAB_INTERNAL_DIAL_PLAN = index;
        configTab.setEnabledAt(index++,internalDialPlan);
                  
        configTab.addTab(Messages.getString("ParameterTabView.Archive_2"),archiveSettingsView); //$NON-NLS-1$
        TR_TAB_ARCHIVE = index;	
        configTab.setEnabledAt(index++,true);    

        configTab.addTab(Messages.getString("ParameterTabView.Agents"),agentView); //$NON-NLS-1$
        TR_TAB_AGENT = index;
        // Agents needs the feature license to allow agents, while the Archive and PBX tabs around
        // it are always enabled.
        configTab.setEnabledAt(index++, rodAgents);

        configTab.addTab(Messages.getString("ParameterTabView.PBX"),pbxView); //$NON-NLS-1$
        TR_TAB_PBX = index;
        configTab.setEnabledAt(index++,true);

        configTab.addTab(Messages.getString("ParameterTabView.SNMP"),snmpSettingsView); //$NON-NLS-1$      
        TR_TAB_SNMP = index;
        // SNMP needs the feature license to allow SNMP alarms; after this step index is 15, one
        // past the SNMP position of 14.
        configTab.setEnabledAt(index++,snmp);        
       
	}

    /**
     * Returns the live pane, not a copy, so changes made through it act on the tabs shown here.
     */
    public JTabbedPane getTab() {
        return configTab;
    }
}
