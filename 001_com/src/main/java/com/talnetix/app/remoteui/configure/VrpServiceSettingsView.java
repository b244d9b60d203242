/*
 * Edits the VRP service part of the recording service settings: an enable flag, a listen address,
 * a UDP port, a VoX timeout, an address type and, for the MPT1343 address type only, a list of
 * fleets. setConfig fills the controls and keeps the settings objects. updateEnabling, run by the
 * checkbox, the address-type combo and enableView, decides which controls are live. handleApply
 * builds a copy from the controls, writes it into the server's current provider settings and keeps
 * it only when the write succeeds. handleRestore replays setConfig with the kept objects.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.VrpFleetSettingsDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.VrpAddressType;
import com.talnetix.base.settings.VrpFleet;
import com.talnetix.base.settings.VrpServiceSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This window provides interface to settings of a Tait VRP Service.
 */

public class VrpServiceSettingsView extends BaseView {

	private static final long serialVersionUID = 5865585990094564155L;

	// Components
	private JLabel lblServiceAddress;
	private JLabel lblServicePort;
	private JLabel lblVoXTimeout;
	private JLabel lblAddressType;

	private JCheckBox cbEnabled;
	private JComboBox cboServiceAddress;
	private IntegerField txtServicePort;
	private JComboBox cboVoXTimeout;
	private JComboBox cboAddressType;

    /**
     * Holds the fleet rows shown in fleetTable; the add, edit and remove handlers change its list
     * and then call setFleets or a model method so the table redraws.
     */
    private VrpFleetTableModel fleetTableModel;
	private JTable fleetTable;
	private JButton btnAddFleet;
	private JButton btnEditFleet;
	private JButton btnRemoveFleet;

	// Configuration object for this view
	private VrpServiceSettings vrpServiceSettings = null;
	/**
	 * Kept only so that handleRestore can call setConfig again with the same address list.
	 */
	private InetSettings inetSettings = null;

    private TRProfile profile = null;

    /**
     * The constructor.
     * Initializes GUI components.
     * Sets event handlers.
     */
    public VrpServiceSettingsView(TRLanApplicationControl control) {
    	super(control);

        cbEnabled = new JCheckBox( Messages.getString("VrpServiceSettingsDlg.Enable") );
        // Ticking or clearing the checkbox re-runs updateEnabling, so the service fields follow it
        // at once.
        cbEnabled.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent e ) {
                updateEnabling();
            }
        } );

        lblServiceAddress = new JLabel( Messages.getString("VrpServiceSettingsDlg.Service_address") );
        cboServiceAddress = new JComboBox();

        lblServicePort = new JLabel( Messages.getString("VrpServiceSettingsDlg.Service_port") );
        txtServicePort = new IntegerField( 6 );

        lblVoXTimeout = new JLabel( Messages.getString("VrpServiceSettingsDlg.VoX_timeout") );
        // The only VoX timeouts offered are 2 to 15, stored as strings; setConfig and handleApply
        // convert between these strings and the int setting.
        String[] voxTimeouts = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
        cboVoXTimeout = new JComboBox( voxTimeouts );

        lblAddressType = new JLabel( Messages.getString("VrpServiceSettingsDlg.Address_type") );
        // The code relies on the position of each name in this combo being equal to its
        // VrpAddressType type value, because updateEnabling and handleApply use the selected index
        // as that value.
        cboAddressType = new JComboBox( VrpAddressType.getNames() );  // get VRP address type names
        cboAddressType.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                updateEnabling();
            }
        } );

        FormPanel pnlForm = new FormPanel();
        pnlForm.setColumns( 2 );
        pnlForm.addComponentLine( "", cbEnabled );  	//$NON-NLS-1$
        pnlForm.addComponentLine( lblServiceAddress, cboServiceAddress );
        pnlForm.addComponentLine( lblServicePort, txtServicePort );
        pnlForm.addComponentLine( lblVoXTimeout, cboVoXTimeout );
        pnlForm.addComponentLine( lblAddressType, cboAddressType );
        pnlForm.finishedAddingComponents( false );

        JPanel pnlFormOuter = new JPanel( new BorderLayout() );
        pnlFormOuter.setBorder( BorderFactory.createTitledBorder( Messages.getString("VrpServiceSettingsView.Service_parameters") ) );
        pnlFormOuter.add( pnlForm, BorderLayout.CENTER );

        // Create the fleet table model and its table.
		fleetTableModel = new VrpFleetTableModel();
		fleetTable = new JTable( fleetTableModel );
        JScrollPane spnlTable = new JScrollPane( fleetTable );

		btnAddFleet = new JButton( Messages.getString("VrpServiceSettingsView.Add_fleet") );
		btnAddFleet.addActionListener( new ActionListener() {
            public void actionPerformed( final ActionEvent event ) {
                handleAddFleet();
            }
        } );
        btnEditFleet = new JButton( Messages.getString("VrpServiceSettingsView.Edit_fleet") );
        btnEditFleet.addActionListener( new ActionListener() {
            public void actionPerformed( final ActionEvent event ) {
                handleEditFleet();
            }
        } );
        btnRemoveFleet = new JButton( Messages.getString("VrpServiceSettingsView.Remove_fleet") );
        btnRemoveFleet.addActionListener( new ActionListener() {
            public void actionPerformed( final ActionEvent event ) {
                handleRemoveFleet();
            }
        } );
        // Create the button panel and add the buttons to it.
        JPanel pnlButtons = new JPanel( new FlowLayout() );
        pnlButtons.add( btnAddFleet );
        pnlButtons.add( btnEditFleet );
        pnlButtons.add( btnRemoveFleet );

        JPanel pnlFleetsOuter = new JPanel( new BorderLayout() );
        pnlFleetsOuter.setBorder( BorderFactory.createTitledBorder( Messages.getString("VrpServiceSettingsView.Fleets") ) );
        pnlFleetsOuter.add( spnlTable, BorderLayout.CENTER );
        pnlFleetsOuter.add( pnlButtons, BorderLayout.SOUTH );

		// The service form sits at the top and the fleet panel fills the rest of the view.
		thePanel.setLayout( new BorderLayout() );
        thePanel.add( pnlFormOuter, BorderLayout.NORTH );
        thePanel.add( pnlFleetsOuter, BorderLayout.CENTER );
    }

    /**
     * Sets the configuration data in dialog.
     * This is called whenever a provider settings becomes available.
     * @param is - InetSettings for this computer which may be different or not same as what VrpServiceSettings presents.
     * @param vrpServiceSettings - VrpServiceSettings in which user can edit.
     */
    public void setConfig(InetSettings is, VrpServiceSettings vrpServiceSettings, TRProfile aProfile) {

        // These references are kept for handleApply, which copies vrpServiceSettings, and for
        // handleRestore, which passes all three back to this method.
        this.vrpServiceSettings = vrpServiceSettings;
        this.inetSettings = is;
        this.profile = aProfile;

        cbEnabled.setSelected( vrpServiceSettings.isEnabled() );
        // The address choices come from the interfaces in the supplied InetSettings, so a stored
        // address missing from that list does not become the selection.
        cboServiceAddress.setModel( new DefaultComboBoxModel( is.getAllIPAddresses() ) );
        cboServiceAddress.setSelectedItem( vrpServiceSettings.getIpAddress() );
        txtServicePort.setIntValue( vrpServiceSettings.getUdpPort() );
        // Selection matches by string, e.g. a timeout of 7 selects "7"; a value outside 2 to 15
        // matches no item.
        cboVoXTimeout.setSelectedItem("" + vrpServiceSettings.getVoxTimeout()); //$NON-NLS-1$
        // Set address type
        cboAddressType.setSelectedItem( VrpAddressType.lookup( vrpServiceSettings.getAddressScheme() ).toString() );
        // Setting the check state and the address type above can already trigger updateEnabling;
        // this loads the fleets again in any case.
        fleetTableModel.setFleets( vrpServiceSettings.getFleetsList() );

        allowUpdate( true );
    }

    /**
     * Enables/Disables fields in this dialog.
     * If dialog operations were blocked with cursor_wait or others, input fields should be blocked.
     * Otherwise the input fields should be enabled.
     */
	public void enableView( boolean enable ) {

		// Every control is first set to the same state.
		super.enableButtons(enable);

		cbEnabled.setEnabled( enable );

		cboServiceAddress.setEnabled( enable );
		cboServiceAddress.setEnabled( enable );

		txtServicePort.setEnabled( enable );

		cboVoXTimeout.setEnabled( enable );

		cboAddressType.setEnabled( enable );

		fleetTable.setEnabled( enable );
		btnAddFleet.setEnabled( enable );
		btnEditFleet.setEnabled( enable );
		btnRemoveFleet.setEnabled( enable );

		// When enabling, the checkbox and address-type rules are applied again, so the fields do
		// not come on while the service is unticked.
		if( enable ) {
			updateEnabling();
		}
	}

    private void updateEnabling() {

        // The address, port, timeout and type fields follow only the enable checkbox.
        boolean isEnabled = cbEnabled.isSelected();
        cboServiceAddress.setEnabled( isEnabled );
        txtServicePort.setEnabled( isEnabled );
        cboVoXTimeout.setEnabled( isEnabled );
        cboAddressType.setEnabled( isEnabled );

        int addressType = cboAddressType.getSelectedIndex();

        // The fleet controls also need the MPT1343 address type. For example, with the service
        // ticked and a different type, the fields are live but the fleet buttons are off.
        isEnabled &= ( addressType == VrpAddressType.MPT1343.getType() );

        // For MPT1343 the fleets are reloaded from the stored settings; for any other type the
        // table model is cleared.
        if (addressType == VrpAddressType.MPT1343.getType()) {
        	fleetTableModel.setFleets( vrpServiceSettings.getFleetsList() );
        }
        else {
        	fleetTableModel.clear();
        }

        fleetTable.setEnabled( isEnabled );
        btnAddFleet.setEnabled( isEnabled );
        btnEditFleet.setEnabled( isEnabled );
        btnRemoveFleet.setEnabled( isEnabled );
    }

    private void handleAddFleet() {

    	VrpFleetSettingsDlg dlg = new VrpFleetSettingsDlg( control.getRootFrame() );
    	dlg.setVisible( true );
        // A fleet is added only when the dialog is closed with OK. It is appended to the model's
        // own list, and setFleets then fires the redraw.
        if ( dlg.isOKButtonPressed() ) {
        	VrpFleet vf = dlg.getVrpFleet();
        	List fleetList = fleetTableModel.getFleets();
        	fleetList.add( vf );
        	fleetTableModel.setFleets( fleetList );
        }
    }

    private void handleEditFleet() {

        int selectedRow = fleetTable.getSelectedRow();
        // With no selected row, getSelectedRow returns -1 and nothing is edited.
        if ( selectedRow < 0 ) {
        	return;
        }
    	VrpFleet vf = fleetTableModel.getFleetSettings( selectedRow );
    	VrpFleetSettingsDlg dlg = new VrpFleetSettingsDlg( control.getRootFrame(), vf );
    	dlg.setVisible( true );
        if ( dlg.isOKButtonPressed() ) {
        	vf = dlg.getVrpFleet();
        	List fleetList = fleetTableModel.getFleets();
        	// Removing and then inserting at the same index replaces the fleet in place, so row
        	// order is kept.
        	fleetList.remove( selectedRow );
        	fleetList.add( selectedRow, vf );
        	fleetTableModel.setFleets( fleetList );
        }
    }

    private void handleRemoveFleet() {

        int selectedRow = fleetTable.getSelectedRow();
        if ( selectedRow < 0 ) {
        	return;
        }
    	// The model ignores a row that is past the end of its list.
    	fleetTableModel.removeFleetSettings( selectedRow );
    }

    /**
     * Handle the apply operation.
     * This is called when the APPLY button pressed.
     */
    int handleApply(Connection con, String[] message) throws com.talnetix.base.exception.SecurityException, RemoteException,
            ConnectionException {

		// Create a new object to store settings which user input
        VrpServiceSettings vss = new VrpServiceSettings( vrpServiceSettings );

        // The copy made from vrpServiceSettings takes each value the user can edit from the
        // controls below.
        vss.setEnabled( cbEnabled.isSelected() );

        vss.setIpAddress( ( String )cboServiceAddress.getSelectedItem() );

        String port = txtServicePort.getText();
        // An empty port is rejected with its own message before any parse is tried.
        if ( port == null || port.length() == 0 ) {
			JOptionPane.showMessageDialog( this.getParent(),
										   Messages.getString("VrpServiceSettingsView.Specify_port_message"),  //$NON-NLS-1$
										   Messages.getTitleString("VrpServiceSettingsView.Invalid_port_title"),  //$NON-NLS-1$
										   JOptionPane.ERROR_MESSAGE );
			return APPLY_FAILED;
        }
        // An IllegalArgumentException here, including NumberFormatException, shows the
        // invalid-port message and fails the apply.
        try {
            vss.setUdpPort( txtServicePort.getIntValue() );
        }
        catch ( IllegalArgumentException e ) {
			JOptionPane.showMessageDialog( this.getParent(),
										   Messages.getString("VrpServiceSettingsView.Invalid_port_message"),  //$NON-NLS-1$
										   Messages.getTitleString("VrpServiceSettingsView.Invalid_port_title"),  //$NON-NLS-1$
										   JOptionPane.ERROR_MESSAGE );
			return APPLY_FAILED;
        }

        // The selected item is always one of the listed strings, e.g. "10" becomes 10.
        vss.setVoxTimeout( Integer.parseInt( ( String )cboVoXTimeout.getSelectedItem() ) );

        // The combo index is stored directly as the address scheme.
        vss.setAddressScheme(cboAddressType.getSelectedIndex());

        // The model's list is passed over itself, so later changes to the table also reach this
        // copy.
        vss.setFleetsList( fleetTableModel.getFleets() );

        RecordingServiceProviderSettings rsps = null;
        try {
            // The current provider settings are fetched first, so only the VRP service part is
            // replaced and other services keep their server-side values.
            rsps = con.getConfigurationService().getRecordingServiceProviderSettings(con.getSecurityKey());
        } catch(RemoteException e){
        	return APPLY_FAILED;
        }
        rsps.setVrpService( vss );

        try {
          // An InvalidSettingsException from the server fails the apply. Other RemoteException,
          // security and connection errors from this call reach the caller.
          con.getConfigurationService().setRecordingServiceProviderSettings(con.getSecurityKey(), rsps);
        } catch( InvalidSettingsException e ) {
            return APPLY_FAILED;
        }

        // The kept settings change only after a successful write, so a failed apply leaves restore
        // pointing at the last applied values.
        vrpServiceSettings = vss;

        return APPLY_SUCCESS;
    }

    /**
     * Handle the restore operation.
     * This is called when the RESTORE button clicked.
     */
    void handleRestore() {

        // Resets every control, including the fleet table, from the kept objects.
        setConfig(inetSettings, vrpServiceSettings, profile);
    }
}
