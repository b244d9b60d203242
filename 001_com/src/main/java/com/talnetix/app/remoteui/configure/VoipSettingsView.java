package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.SnifferProviderSettings;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 *  VoipSettingsView provides interfaces for VoIP services.
 */

public class VoipSettingsView extends JPanel {

	private static final long serialVersionUID = 4530383644311780858L;

	// Views associated with this view
    private PacketCollectorSettingsView pcsView;
    private VoIPCallSettingsView vcsView;
    private RtpEndpointSettingsView resView;
    private RtpStreamServiceSettingsView rssView;
    private RtpStreamPairServiceSettingsView rspView;
    private VrpServiceSettingsView vssView;
    private SipMediaServerSettingsView smssView;

	private JTabbedPane tabPane;

    /**
     *	The Constructor.
     *	Creates all components for the view.
     */
    public VoipSettingsView(TRLanApplicationControl control) {

    	// All sub views share the same application control object.
    	pcsView = new PacketCollectorSettingsView(control);
    	vcsView = new VoIPCallSettingsView(control);
    	resView = new RtpEndpointSettingsView(control);
    	rssView = new RtpStreamServiceSettingsView(control);
    	rspView = new RtpStreamPairServiceSettingsView(control);
    	vssView = new VrpServiceSettingsView(control);
    	smssView = new SipMediaServerSettingsView(control);

    	tabPane = new JTabbedPane();
        // Tab order here sets the order in which the tabs appear.
        tabPane.addTab(Messages.getString("VoipProviderSettingDlg.Packet_collector"), pcsView );  //$NON-NLS-1$
		tabPane.addTab(Messages.getString("VoipProviderSettingDlg.VoIP_calls"), vcsView );  //$NON-NLS-1$
		tabPane.addTab(Messages.getString("VoipProviderSettingDlg.RTP_endpoints"), resView ); //$NON-NLS-1$
		tabPane.addTab(Messages.getString("VoipProviderSettingDlg.RTP_streams"), rssView ); //$NON-NLS-1$
		tabPane.addTab(Messages.getString("VoipProviderSettingDlg.RTP_stream_pairs"), rspView ); //$NON-NLS-1$
		tabPane.addTab(Messages.getString("VoipProviderSettingDlg.Tait_VRP"), vssView ); //$NON-NLS-1$
		tabPane.addTab(Messages.getString("VoipProviderSettingDlg.SIP_media_server"), smssView ); //$NON-NLS-1$

    	setLayout( new BorderLayout() );
        add( tabPane, BorderLayout.CENTER );
    }

    /**
     * Enable all the components on this view.
     */
	public void enableView(boolean enable) {

		// Toggle enable of components in this panel
		tabPane.setEnabled(enable);

		// Toggle enable of sub views associated with this panel
		pcsView.enableView(enable);
		// Sub views are toggled in the same order as the tabs were added.
		vcsView.enableView(enable);
		resView.enableView(enable);
		rssView.enableView(enable);
		rspView.enableView(enable);
		vssView.enableView(enable);
		smssView.enableView(enable);
	}

    /**
     * Hook for leaving this tab; nothing to do here.
     */
    public void handleLeavingTab() {
    }

    /**
     * Enable all the components on this view.
     */
    protected void allowUpdate(boolean flag) {

    	// Enabling is delegated to enableView, so every sub view is switched on after
    	// configuration is distributed.
    	enableView( flag );
    }

    /**
     * Set configuration data in each panels.
     * This is called whenever provider settings/credentials become available.
     * @param is -- InetSettings object.  Includes network configuration information.
     * @param sps -- SnifferProviderSettings object.  Includes call manager, rtp endpoint, packet collecter settings.
     * @param rsps -- RecordingServiceProviderSettings object.  Includes VoIP services settings.
     * @param channelLicense
     * @param aProfile
     */
    public void setConfig( InetSettings is, SnifferProviderSettings sps, RecordingServiceProviderSettings rsps, License channelLicense, TRProfile aProfile) {

    	// Sending settings objects to the associated views
    	pcsView.setConfig(is, sps, aProfile);
        // The call settings view keeps its own reference to sps and reads it again on restore.
        vcsView.setConfig(sps, aProfile);
    	// Each sub view receives only its own slice of the settings; sps and rsps must both be
    	// non-null because their getters are called here.
    	resView.setConfig( sps.getRtpEndpoints(), aProfile );
    	rssView.setConfig( is, rsps.getRtpStreamServices(), aProfile );
    	rspView.setConfig( is, rsps.getRtpStreamPairServices(), aProfile );
    	vssView.setConfig( is, rsps.getVrpService(), aProfile );
    	// Only the SIP media server view receives the channel license.
    	smssView.setConfig(is, rsps.getSipMediaServer(), channelLicense, aProfile);

    	// Enable components
    	allowUpdate( true );
    }
}
