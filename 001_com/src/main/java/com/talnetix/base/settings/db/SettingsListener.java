/*
 * Declares one no-argument callback for each settings area, so a listener learns only which area
 * changed and has to fetch the new values by other means.
 */
package com.talnetix.base.settings.db;

/**
 * An implementation must supply every callback. Extending SettingsAdaptor gives empty defaults
 * instead, and each callback added here has to be added there as well.
 */
public interface SettingsListener {

    public void generalSettingsChanged();

    public void lineConfigurationChanged();

    public void channelConfigurationChanged();

    public void networkSettingsChanged();

    public void remoteManagerSettingsChanged();

    public void timeDateSettingsChanged();

    public void manualArchiveSettingsChanged();

    public void autoArchiveSettingsChanged();

    public void searchArchiveSettingsChanged();

	public void UIDisplaySettingsChanged();

    public void UIConfigurationSettingsChanged();

	public void rodConfigurationChanged();

	public void agentConfigurationChanged();

    public void licenseSettingsChanged();

    public void snifferProviderSettingsChanged();

	public void isdnProviderSettingsChanged();

	public void internalDialPlanChanged();

    public void signallingIDMapChanged();

	public void extensionConfigurationChanged();

	public void cdrSettingsChanged();

	public void snmpSettingsChanged();

    public void sessionSettingsChanged();
    
    public void recentCallsSettingsChanged();
    
    public void recordingServiceProviderSettingsChanged();
    
    public void replicatorSettingsChanged();
}
