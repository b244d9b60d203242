package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferProviderSettings;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 *	This view provides settings of VoIP call manager.
 */
public class VoIPCallSettingsView extends BaseView {

	private static final long serialVersionUID = -4705672198405895624L;

	// Protocol type
	private JLabel protocolTypeLbl;
	private JComboBox protocolTypeCbo;

	private JCheckBox cbTraceSignalling;

    private SnifferProviderSettings providerSettings = null;
    private TRProfile profile = null;

    /**
     *  Constructor.
     */
    public VoIPCallSettingsView(TRLanApplicationControl control) {
    	super(control);

        //////////////////////
        // Form components
		protocolTypeLbl		= new JLabel( Messages.getString("VoIPCallSettingsDlg.Call_manager") );
		protocolTypeCbo		= new JComboBox( SnifferCallManagerType.getNames() );

		cbTraceSignalling	= new JCheckBox(Messages.getString("VoIPCallSettingsDlg.Trace_signalling"));

        //////////////////////
        // Form panel
        FormPanel formPanel = new FormPanel();
        formPanel.setColumns( 2 );
        formPanel.addComponentLine(protocolTypeLbl, protocolTypeCbo );
		formPanel.addComponentLine( "", cbTraceSignalling );
        formPanel.finishedAddingComponents( false );

		// Add the form panel to the view panel
        thePanel.setLayout( new BorderLayout() );
        thePanel.add( formPanel, BorderLayout.NORTH );
    }

    /**
     * Set configuration data.
     * This is called whenever a new VoIP provider settings/credentials is supplied.
     *
	 * @param settings
     * @param aProfile
     */
	public void setConfig(SnifferProviderSettings settings, TRProfile aProfile) {
		providerSettings = settings;
        profile = aProfile;
		// The stored call manager type is used as an index into SnifferCallManagerType.types, so
		// it must lie within that array; the combo then selects by the type's display name, which
		// has to match one of the getNames() entries.
		protocolTypeCbo.setSelectedItem( SnifferCallManagerType.types[ settings.getCallManagerType() ].toString() );

		cbTraceSignalling.setSelected( providerSettings.isTraceSignalling() );

        allowUpdate( true );
    }

	/**
	 *	Enables/disables items of the view.
	 *	
	 *	@param enable	If true, enables all componetns else if false, disable all components in the view.
	 */
	public void enableView(boolean enable) {
		// Base view buttons are toggled together with the form fields.
		super.enableButtons(enable);

		protocolTypeLbl.setEnabled( enable );
		protocolTypeCbo.setEnabled( enable );
		cbTraceSignalling.setEnabled(enable);
	}

    /**
     * Handle the apply operation.
     * This is called when the user clicks the apply button.
     */
    protected int handleApply(Connection con, String[] message) throws com.talnetix.base.exception.SecurityException,
            RemoteException, ConnectionException {
        // Settings are fetched fresh from the server and only the two fields shown here are
        // overwritten, so other sniffer provider fields edited elsewhere are kept.
        SnifferProviderSettings sps = null;
        try {
            sps = con.getConfigurationService().
              getSnifferProviderSettings(con.getSecurityKey());
        } catch (RemoteException e) {
            // A remote failure while fetching returns 2 without touching the cached
            // providerSettings.
            return APPLY_FAILED;
        }

        // The selected display name is mapped back to its numeric type via lookup, so the combo
        // labels and lookup must stay consistent with each other.
        sps.setCallManagerType(SnifferCallManagerType.lookup( protocolTypeCbo.getSelectedItem().toString()).getType() );

        sps.setTraceSignalling( cbTraceSignalling.isSelected() );

        try {
            con.getConfigurationService().
              setSnifferProviderSettings(con.getSecurityKey(), sps);
        } catch (InvalidSettingsException e) {
            return APPLY_FAILED;
        }

        // The cache is replaced only after the server accepted the settings, so a later restore
        // shows what was actually applied.
        providerSettings = sps;

        return APPLY_SUCCESS;
    }

    /**
     * Handle the restore operation.
     * This is called when the user clicks the restore button.
     */
    protected void handleRestore() {
        // Restore re-applies the last cached settings; before any setConfig call providerSettings
        // is null and the combo lookup in setConfig would fail.
        setConfig(providerSettings, profile);
    }
}
