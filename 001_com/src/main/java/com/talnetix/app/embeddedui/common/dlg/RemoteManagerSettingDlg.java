/*
 * Shows a dialog for editing the remote manager settings. The constructor builds the form and
 * registers the dialog as key, item and focus listener. It then loads the stored settings into the
 * controls and sets which controls are enabled. Ticking or clearing the dialup checkbox swaps the
 * IP address choices and the base port, and remembers the last network address so it can be
 * restored. The base port is clamped whenever its field loses focus. Pressing select on OK copies
 * every field back into the loaded settings object, logs an audit entry and saves the object to
 * EmbeddedDB.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwNumberField;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RemoteManagerSettingDlg extends SwDlg implements TRKeyListener, ItemListener, FocusListener {
	
	private static final long serialVersionUID = -6722176423348345453L;
	
	// Components
	private SwCheckbox chkUseDialup;
	private JLabel lblIpAddress;
	private SwTextField txtIpAddress;

	private JLabel lblBasePort;
	private SwAnyNumberField txtBasePort;

	private JLabel lblHostName;
	private JLabel txtHostName;

	private JLabel lblMaxSessions;
	private SwNumberField txtMaxSessions;

	private JLabel lblSessionDuration;
	private SwTextField txtSessionDuration;

	private SwButton btnOk;
	private SwButton btnCancel;

    private TabSequence tabSequence;   
    private RemoteManagerSettings rmSettings;
    /**
     * Choice lists for txtIpAddress: the network list applies when dialup is off and the dialup
     * list when it is on. itemStateChanged and retrieveSettings swap between them.
     */
    private String[][] inetAddressList;
    private String[][] dialupAddressList;
    /**
     * Port written into txtBasePort when dialup is ticked. storeSettings saves it in dialup mode
     * unless the field's text is changed elsewhere.
     */
    private int dialupBasePort;
    /**
     * Network address saved on the switch to dialup and put back on the switch to network mode.
     * retrieveSettings sets it only when the stored settings are not in dialup mode.
     */
    private String lastInetAddress;

    public RemoteManagerSettingDlg(Frame owner) {
        super(owner, Messages.getTitleString("RemoteManagerSettingDlg.Remote_manager_settings"));
        getContentPane().setLayout(new BorderLayout(5, 5));

		setSize(360, 260);
		
		// Address lists for network and dialup modes
        lastInetAddress = null;        
        inetAddressList = EmbedConstants.getIP_ADDRESSES();
        dialupAddressList = new String[][]{{"0", "10.0.1.206"}};
        dialupBasePort = 10010;
        
        // Create JTextFields & combo box
        chkUseDialup = new SwCheckbox(Messages.getString("RemoteManagerSettingDlg.Use_dialup"));

        lblIpAddress = LabelGenerator.createJHeading(Messages.getString("RemoteManagerSettingDlg.IP_address"));
        lblIpAddress.setFocusable(false);
        txtIpAddress = new SwTextField(inetAddressList);
        
        lblBasePort = LabelGenerator.createJHeading(Messages.getString("RemoteManagerSettingDlg.Base_port"));
        lblBasePort.setFocusable(false);
        txtBasePort = new SwAnyNumberField(5);
        // Lets focusLost clamp the port once the user leaves the field.
        txtBasePort.addFocusListener(this);

        lblHostName = LabelGenerator.createJHeading(Messages.getString("RemoteManagerSettingDlg.Host_name"));
        lblHostName.setFocusable(false);
        txtHostName = LabelGenerator.createJValue("");

        lblMaxSessions = LabelGenerator.createJHeading(Messages.getString("RemoteManagerSettingDlg.Max_sessions"));
        lblMaxSessions.setFocusable(false);
        txtMaxSessions = new SwNumberField(EmbedConstants.getMAX_SESSION(), 2);
        
        lblSessionDuration = LabelGenerator.createJHeading(Messages.getString("RemoteManagerSettingDlg.Session_duration"));
        lblSessionDuration.setFocusable(false);
        txtSessionDuration = new SwTextField(EmbedConstants.getSESSION_DURATION());
        
		// Center panel
        FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
        paramsPanel.setColumns(2);

        paramsPanel.addComponentLine(chkUseDialup, new JLabel(" "));
        
        paramsPanel.addComponentLine(lblIpAddress, txtIpAddress);
        paramsPanel.addComponentLine(lblBasePort, txtBasePort);
        paramsPanel.addComponentLine(lblHostName, txtHostName);

        paramsPanel.addComponentLine(new JLabel(" "), new JLabel(" "));

        paramsPanel.addComponentLine(lblMaxSessions, txtMaxSessions);
        paramsPanel.addComponentLine(lblSessionDuration, txtSessionDuration);

        paramsPanel.finishedAddingComponents(true);
        getContentPane().add(paramsPanel, BorderLayout.CENTER);

        // Create Ok and Cancel buttons
        btnOk = new SwButton(Messages.getString("RemoteManagerSettingDlg.OK"));
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);

        btnCancel = new SwButton(Messages.getString("RemoteManagerSettingDlg.Cancel"));
        btnCancel.setPreferredSize(new Dimension(90, 25));
        btnCancel.setCancelButton(true);

        // Button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
    	// Add navigation
        addNavigateListener(this);
        // rmSettings is assigned in retrieveSettings before setSelected is called, so
        // itemStateChanged can read it if that call raises an event.
        chkUseDialup.addItemListener(this);
        
        // Tab sequence
        tabSequence = new TabSequence();
        // Up and down keys move through the controls in the order they are added here. The host
        // name is a plain label and is not included, so it can never take focus.
        tabSequence.add(chkUseDialup);
        tabSequence.add(txtIpAddress);
        tabSequence.add(txtBasePort);
        tabSequence.add(txtMaxSessions);
        tabSequence.add(txtSessionDuration);
        
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);

        // Retrieve Remote manager settings
        retrieveSettings();

        // Enable controls
        updateEnabling();        
    }
    
	// For TRKeyListener
	public void trKeyPressed(TRKeyEvent ne) {
        // The select key acts only when OK or Cancel has focus. On any other control it does
        // nothing.
        if (ne.isSelectKey()) {
            if (btnOk.hasFocus()) {
            	// Store settings
                storeSettings();
                // Settings are saved before the dialog is disposed, while the field values are
                // still available.
                dispose();
            } else if (btnCancel.hasFocus()) {
                dispose();
            }
        } else if (ne.isUpKey()) {
        	// Move to previous component
            tabSequence.tabUp();
        } else if (ne.isDownKey()) {
        	// Move to next component
            tabSequence.tabDown();
        } else if (ne.isMenuKey()) {
        	// Move to Ok button
            tabSequence.tabToOkCancel();
        }
	}
	
	protected void setDefaultFocus() {
		// Default focus to 1st tab
		chkUseDialup.requestFocus();
	}

    public void itemStateChanged(ItemEvent e) { 
    	// Going back to network mode restores the network list and the remembered address. The
    	// port is reset to the stored port, not to any earlier typed value.
    	if(!chkUseDialup.isSelected()) {
    		txtIpAddress.setValues(inetAddressList);    		
    		txtIpAddress.setTextByText(lastInetAddress);

    		txtBasePort.setText(Integer.toString(rmSettings.getPortBase()));
    	} else {
    		// The current address is saved before the list is replaced, because replacing the list
    		// changes what the field shows.
    		lastInetAddress = txtIpAddress.getDisplayText();
    		txtIpAddress.setValues(dialupAddressList);

    		txtBasePort.setText(Integer.toString(dialupBasePort));
    	}
    	
    	updateEnabling();
    }

    public void focusGained(FocusEvent e) {}
    public void focusLost(FocusEvent e) {
    	String str = txtBasePort.getText();
    	
    	// An empty field reverts to the stored port rather than staying blank.
    	if(str == null || str.length() == 0) {
    		txtBasePort.setText(Integer.toString(rmSettings.getPortBase()));
    	} else {
			int port = txtBasePort.getNumber();
			
	    	// Keeps the port within 1025 to 65535. For example, 70000 becomes 65535, 80 and 1024
	    	// become 1025, and 1025 is left as it is.
	    	if(port > 65535) {
	    		txtBasePort.setText(Integer.toString(65535));
	    	} else if(port <= 1024) {
	    		txtBasePort.setText(Integer.toString(1025));
			}
    	}
    }
    
	////////////////////////
	// Private methods    //
	////////////////////////
    private void updateEnabling() {
    	// The IP address, base port and host name rows (labels included) are enabled only in
    	// network mode. Their values are still saved in dialup mode.
    	if(!chkUseDialup.isSelected()) {
    		lblIpAddress.setEnabled(true);
    		txtIpAddress.setEnabled(true);
    		
    		lblBasePort.setEnabled(true);
    		txtBasePort.setEnabled(true);
    		
    		lblHostName.setEnabled(true);
    		txtHostName.setEnabled(true);
    	} else {
    		lblIpAddress.setEnabled(false);
    		txtIpAddress.setEnabled(false);
    		
    		lblBasePort.setEnabled(false);
    		txtBasePort.setEnabled(false);
    		
    		lblHostName.setEnabled(false);
    		txtHostName.setEnabled(false);
    	}
    }

    private void retrieveSettings() {
    	rmSettings = EmbeddedDB.getInstance().getRemoteManagerSettings();
    	
    	chkUseDialup.setSelected(rmSettings.isDialupEnabled());
    	
    	// In dialup mode lastInetAddress keeps whatever value it already had.
    	if(rmSettings.isDialupEnabled()) {
    		txtIpAddress.setValues(dialupAddressList);
    	} else {
    		txtIpAddress.setValues(inetAddressList);
    		lastInetAddress = rmSettings.getIpAddress();
    	}
    	
    	// The stored address is matched against the display text of the list that was just
    	// installed. A null address leaves the list's default text in place.
    	if(rmSettings.getIpAddress() != null) {
        	txtIpAddress.setTextByText(rmSettings.getIpAddress());
    	}
    	
    	txtBasePort.setText(Integer.toString(rmSettings.getPortBase()));
    	
    	if(rmSettings.getHostName() != null) {
    		txtHostName.setText(rmSettings.getHostName());
    	}
    	
    	txtMaxSessions.setText(String.valueOf(rmSettings.getMaxRemoteSessions()));
    	// Session duration is chosen by its stored value rather than by display text.
    	// storeSettings reads it back the same way through getActualIntValue.
    	txtSessionDuration.setTextByValue(String.valueOf(rmSettings.getMaxSessionDuration()));
    }
    
    private void storeSettings() {
    	rmSettings.setDialupEnabled(chkUseDialup.isSelected());
    	// The address is saved as the text the field shows, whether it came from the network list
    	// or the dialup list.
    	rmSettings.setIpAddress(txtIpAddress.getDisplayText());
    	// The port is saved as entered. It is clamped only if the field lost focus before OK was
    	// pressed.
    	rmSettings.setPortBase(txtBasePort.getNumber());
    	rmSettings.setMaxRemoteSessions(txtMaxSessions.getNumber());
    	rmSettings.setMaxSessionDuration(txtSessionDuration.getActualIntValue());

        // Log audit data
        GenVAuditUtility.logUpdateSettings("admin"
        		,rmSettings.getClass().getSimpleName(), rmSettings);
        
    	// Saves the same object that retrieveSettings loaded, now carrying the edited values.
    	EmbeddedDB.getInstance().setRemoteManagerSettings(rmSettings);
    }
}
