/*
 * Builds a form that edits how the packet collector connects: connection type, LAN port, service
 * address and service port. setConfig copies the settings into the controls and keeps them for
 * restore. The connection-type combo decides which other controls are enabled. handleApply reads
 * fresh settings from the server, overwrites those four values from the controls, may extend the
 * LAN port with a matching dotted interface name, and sends the result back. On success, the sent
 * settings become the restore point.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class PacketCollectorSettingsView extends BaseView {
	private static final long serialVersionUID = 1878980732125970335L;

	private JComboBox collectorTypeCombo;
	private JComboBox collectorIPCombo;
	private JComboBox lanConnectorCombo;
	private IntegerField portFld;
	private JLabel collectorTypeLbl;
	private JLabel lanConnectorLbl;
	private JLabel ipAddressLbl;
	private JLabel portLbl;

	private SnifferProviderSettings providerSettings = null;
	private InetSettings inetSettings = null;
	private TRProfile profile = null;
	
	public PacketCollectorSettingsView(TRLanApplicationControl control) {
		super(control);

		collectorTypeLbl = new JLabel(Messages.getString("PacketCollectorSettingsDlg.Client_connection"));
		lanConnectorLbl = new JLabel(Messages.getString("PacketCollectorSettingsDlg.Lan_port"));
		ipAddressLbl = new JLabel(Messages.getString("PacketCollectorSettingsDlg.Service_address"));
		portLbl = new JLabel(Messages.getString("PacketCollectorSettingsDlg.Service_port"));
		collectorTypeCombo = new JComboBox(SnifferClientConnectionType.getNames());
		collectorTypeCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabling();
			}
		});
		collectorIPCombo = new JComboBox();
		lanConnectorCombo = new JComboBox( new String[] {Messages.getString("EmbedConstants.eth0_conn_name"), Messages.getString("EmbedConstants.eth1_conn_name")});
		portFld = new IntegerField(6);
        FormPanel formPanel = new FormPanel();
        formPanel.setColumns(2);
        
		formPanel.addComponentLine(collectorTypeLbl, collectorTypeCombo );
		formPanel.addComponentLine(lanConnectorLbl, lanConnectorCombo );
		formPanel.addComponentLine(ipAddressLbl, collectorIPCombo);
		formPanel.addComponentLine(portLbl, portFld );
		formPanel.finishedAddingComponents(false);
		
        thePanel.setLayout( new BorderLayout() );
        thePanel.add( formPanel, BorderLayout.NORTH );
	}

	/**
	 * Selects the type by indexing SnifferClientConnectionType.types with the stored number. The
	 * IP combo lists every address from inets, with the stored service address selected.
	 */
	public void setConfig( InetSettings inets, SnifferProviderSettings settings, TRProfile aProfile ) {
		providerSettings = settings;
		inetSettings = inets;
		profile = aProfile;
		
		collectorTypeCombo.setSelectedItem( SnifferClientConnectionType.types[settings.getClientConnectionType()].toString());
		collectorIPCombo.setModel( new DefaultComboBoxModel(inets.getAllIPAddresses()));
		collectorIPCombo.setSelectedItem(settings.getServiceAddress());
		// Takes the character at index 3 as the combo index, so "eth1" selects entry 1. A stored
		// value such as "eth1;eth1.100" also gives 1.
		if( settings.getLanPort() != null ) {
			lanConnectorCombo.setSelectedIndex(Integer.parseInt( settings.getLanPort().substring(3, 4) ));
		}
		portFld.setIntValue(settings.getServicePort());
		updateEnabling();
		allowUpdate( true );
	}

	/**
	 * Disabling turns every control off. Enabling passes through updateEnabling, so fields that do
	 * not apply to the selected type stay off.
	 */
	public void enableView( boolean enable ) {
		super.enableButtons(enable);
		collectorTypeCombo.setEnabled(enable);
		collectorIPCombo.setEnabled(enable);
		lanConnectorCombo.setEnabled(enable);
		portFld.setEnabled(enable);
		collectorTypeLbl.setEnabled(enable);
		lanConnectorLbl.setEnabled(enable);
		ipAddressLbl.setEnabled(enable);
		portLbl.setEnabled(enable);
		if( enable ) {
			updateEnabling();
		}
	}

	/**
	 * Compares the combo's selected index with type numbers, so it relies on getNames listing
	 * types in numeric order. Disabled turns off all fields. Embedded enables only the LAN port.
	 * Any other type enables the address and port and disables the LAN port.
	 */
	private void updateEnabling() {
		if( collectorTypeCombo.getSelectedIndex() == SnifferClientConnectionType.DISABLED.getType() ) {
			lanConnectorLbl.setEnabled(false);
        	lanConnectorCombo.setEnabled(false);
			ipAddressLbl.setEnabled(false);
			collectorIPCombo.setEnabled(false);
			portLbl.setEnabled(false);
			portFld.setEnabled(false);
        } else if( collectorTypeCombo.getSelectedIndex() == SnifferClientConnectionType.EMBEDDED.getType() ) {
        	lanConnectorLbl.setEnabled(true);
        	lanConnectorCombo.setEnabled(true);
			ipAddressLbl.setEnabled(false);
			collectorIPCombo.setEnabled(false);
			portLbl.setEnabled(false);
			portFld.setEnabled(false);
        } else {
			lanConnectorLbl.setEnabled(false);
        	lanConnectorCombo.setEnabled(false);
			ipAddressLbl.setEnabled(true);
			collectorIPCombo.setEnabled(true);
			portLbl.setEnabled(true);
			portFld.setEnabled(true);
        }
	}

	/**
	 * This local inetSettings hides the field of the same name. It is used only to find interface
	 * names and never replaces the stored copy.
	 */
	protected int handleApply( Connection con, String[] lines ) throws SecurityException, RemoteException, ConnectionException {
		SnifferProviderSettings sps = null;
		InetSettings inetSettings = null;
		try {
			sps = con.getConfigurationService().getSnifferProviderSettings(con.getSecurityKey());
			inetSettings = con.getConfigurationService().getInetSettings( con.getSecurityKey());
		} catch (java.rmi.RemoteException e) {
			return APPLY_FAILED;
		}
		sps.setClientConnectionType(SnifferClientConnectionType.lookup((String)collectorTypeCombo.getSelectedItem()).getType());
		sps.setServiceAddress((String)collectorIPCombo.getSelectedItem());
		sps.setServicePort( portFld.getIntValue() );
		// The LAN port is rebuilt from the combo index, so index 1 gives "eth1" and any stored
		// suffix is dropped.
		sps.setLanPort( "eth" + lanConnectorCombo.getSelectedIndex() );
		
		// The first interface name that contains a dot and starts with the port name is appended
		// after a semicolon. For example, eth1 with eth1.100 becomes "eth1;eth1.100".
		String[] inetNames = inetSettings.getAllNames();
		for( int idx = 0; idx < inetNames.length; idx++ ) {
			String name =  inetNames[idx]; 
			if( name.indexOf('.') >= 0 ) {
				if( name.startsWith(sps.getLanPort()) ) {
					sps.setLanPort(sps.getLanPort() + ";" + name);
					break;
				}
			}
		}
		try {
			con.getConfigurationService().setSnifferProviderSettings(con.getSecurityKey(), sps);
		} catch (InvalidSettingsException e) {
			return APPLY_FAILED;
		}
		providerSettings = sps;
		return APPLY_SUCCESS;
	}

	/**
	 * Resets the controls from the last loaded or applied settings. The server is not contacted.
	 */
	protected void handleRestore() {
		setConfig( inetSettings, providerSettings, profile );
	}
}
