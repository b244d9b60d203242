/*
 * Modal Swing dialog that gathers the settings of a TR on one of three tabs (LAN, dialup,
 * cascaded), validates the selected tab, logs into the TR and keeps the resulting TRProfile.
 * Pressing Set validates only the selected tab, then starts a SwingWorker. Its construct step
 * builds a profile from that tab's fields and opens a connection through ConnectionManager,
 * recording any failure in errorMessage. Its finished step reads errorMessage and either shows it
 * on the tab's message label or marks the dialog OK and hides it. Callers construct the dialog,
 * optionally call setTRProfile to prefill it for modification, show it, and then read okPressed()
 * and getTRProfile().
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remote.connection.DialupMgr;
import com.talnetix.app.remoteui.common.IPFields;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerAndCommaField;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.PanelFactory;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.util.SimpleStringEncrypter;
import com.talnetix.tech.util.IPAddressMatcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;

/**
 * Dialog to allow the user to add or modify a TR
 */
public class AddTRDlg extends com.talnetix.app.remoteui.common.dlg.TalnetixDlg
		implements ActionListener  {
	/**
	 * Green used for the "connecting" progress text and for non-error messages, while red marks
	 * validation and login errors.
	 */
	private Color DarkGreen;
	public static final int MAX_CHANNELS = 200;
	private IPFields ipAddress;
	private IPFields cascadeIPAddress;
	private IntegerAndCommaField dialupNumber;
	
	private JPasswordField txtPinLan;

    private JTextField txtDescriptionLan;

	private JPasswordField txtPinDialup;

    private JTextField txtDescriptionDialup;
    
	private JPasswordField txtPinCascaded;

    private JTextField txtDescriptionCascaded;
    
    private JLabel lblMessageLan;

    private JLabel lblMessageDialup;

    private JLabel lblMessageCascade;
    
    private JLabel lblBasePort;
    
    private JLabel lblAuthorizedChannels;
    
    private JButton btnModifyChannels;
    
    private JTextField txtAuthorizedChannels;
    
    private IntegerField ifldBasePort;
    
    private JCheckBox tboxMgrBehindFirewall;
    private IPFields ipMgrFirewall;
    
    private JRadioButton rdoIPAddress;
    private JRadioButton rdoHostName;
    private JTextField txtHostName;
    
	private JLabel lblDialupNumber;
	private JLabel lblPin;
	private JLabel lblDescription;
	private JLabel lblModem;
    private JComboBox cboModem;
    
    private JButton btnSet;

    private JButton btnCancel;

    /**
     * Tab indices used by verification, setMessage and profile creation; they match the order in
     * which init adds the tabs.
     */
    private int cascadeHostID;

    private JComboBox cboCascadeHost;
	
    /**
     * Has the ok button been pressed
     */
    private boolean okPressed = false;
    
    /**
     * Owner of the new profile, given in the constructor
     */
    private String user = null;
    
    /**
     * If true, we are modifying the selected TR only
     */
    private boolean modifyTROnly;

	/**
	 * Holds either the profile passed to setTRProfile or the one created by the latest successful
	 * login; replacing it disposes the connection of the previous profile.
	 */
	private TRProfile trProfile;

	private TRProfile[] dialupTRs;

    private String errorMessage = null;
    private JTabbedPane tabs;
    /**
     * Authorised channel set attached to the created profile; it is replaced by the channel dialog
     * or by setTRProfile.
     */
    private AuthorisedExtensionsSet authorizedChannelsSet = new AuthorisedExtensionsSet();

    private static AddTRDlg dlg;

    private static final int LAN_TAB = 0;
    private static final int DIALUP_TAB = 1;
    private static final int CASCADE_TAB = 2;

	/**
	 * Setup the dialog
	 */
	private void init(boolean modifyTROnly) {
	    // Every component below is created before the create*Tab methods run, because those
	    // methods place the radio buttons, address fields, base port field and message labels into
	    // their forms and would otherwise add null components.
	    DarkGreen = new Color(0,150,0);
		this.modifyTROnly = modifyTROnly;
        
        // start a new authorized channels
		authorizedChannelsSet = new AuthorisedExtensionsSet();		
		
         lblMessageLan = new JLabel(" "); //$NON-NLS-1$
         lblMessageLan.setForeground(Color.red);
		
		 lblMessageDialup = new JLabel(" "); //$NON-NLS-1$
         lblMessageDialup.setForeground(Color.red);

		 lblMessageCascade = new JLabel(" "); //$NON-NLS-1$
         lblMessageCascade.setForeground(Color.red);
		
		rdoIPAddress = new JRadioButton(Messages.getString("AddTRDlg.IP_Address_1")); //$NON-NLS-1$
		rdoHostName = new JRadioButton(Messages.getString("AddTRDlg.HostName")); //$NON-NLS-1$
		lblBasePort = new JLabel(Messages.getString("AddTRDlg.BasePort")); //$NON-NLS-1$
		ifldBasePort = new IntegerField(5);
		// Default RMI base port for a new LAN TR; setTRProfile overwrites it with the stored port.
		ifldBasePort.setIntValue(10010);

		// The group keeps the two address choices exclusive; both buttons report to
		// actionPerformed, which enables only the input that belongs to the chosen one.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdoIPAddress);
		bg.add(rdoHostName);
		rdoIPAddress.addActionListener(this);
		rdoHostName.addActionListener(this);
		
		// Placeholder address that fails nothing on its own; verifyLanTab still decides whether
		// the entered address is valid.
		ipAddress = new IPFields("0.0.0.0");
		
		// Default cascaded address, chosen so that it passes the 10.0.1. check in
		// verifyCascadeTab.
		cascadeIPAddress = new IPFields("10.0.1.203");
		dialupNumber = new IntegerAndCommaField(14);
		
		txtHostName = new JTextField();
		
		//Add Tabs
		tabs = new JTabbedPane();
		tabs.addTab(Messages.getString("AddTRDlg.LAN_2"), createLanTab()); //$NON-NLS-1$
		tabs.addTab(Messages.getString("AddTRDlg.Dialup_3"), createDialupTab()); //$NON-NLS-1$
		// The cascaded tab needs the current user for its dialup host list, so without a logged-in
		// user only two tabs exist and CASCADE_TAB is never selected.
		if (CurrentUser.getCurrentUser() != null) {
		tabs.addTab(Messages.getString("AddTRDlg.Cascaded_4"), createCascadedTab()); //$NON-NLS-1$
		}
        
        //Buttons
		btnSet = new JButton(Messages.getString("AddTRDlg.Set_14")); //$NON-NLS-1$
        btnSet.addActionListener(this);
        
        btnCancel = new JButton(Messages.getString("AddTRDlg.Cancel_15")); //$NON-NLS-1$
        btnCancel.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnSet);
        buttonPanel.add(btnCancel);
		
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(15,0,10,20));
        
        // authorized channels panel
        lblAuthorizedChannels = new JLabel(Messages.getString("AddTRDlg.AuthorizedChannels")); //$NON-NLS-1$
        txtAuthorizedChannels = new JTextField(Messages.getString("AddTRDlg.All")); //$NON-NLS-1$
        txtAuthorizedChannels.setEditable(false);
        btnModifyChannels = new JButton(Messages.getString("AddTRDlg.Modify")); //$NON-NLS-1$
        
        // In modify mode a logged-in non-admin user cannot change which channels the TR is
        // authorised for.
        if (CurrentUser.getCurrentUser() != null && modifyTROnly && !CurrentUser.getCurrentUser().isAdminUser()) {
        	btnModifyChannels.setEnabled(false);
        }
        
        btnModifyChannels.addActionListener(this);
        
        FormPanel channelPanel = new FormPanel();
        channelPanel.addComponentLine(lblAuthorizedChannels, txtAuthorizedChannels, btnModifyChannels);
        channelPanel.setBorder(BorderFactory.createEtchedBorder());
        channelPanel.setColumns(3);
        channelPanel.finishedAddingComponents(false);

        JPanel middlePanel = new JPanel();
        middlePanel.setLayout(new SpringLayout());

        middlePanel.add(tabs);
        middlePanel.add(channelPanel);
        middlePanel.setBorder(BorderFactory.createEmptyBorder(0,20,0,20));
        // Lays the tabs above the channel panel as a compact two-row, one-column grid.
        SpringUtilities.makeCompactGrid(middlePanel, 2, 1,0,5, 10, 10);
        
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		
        // The header text differs between modifying an existing TR and adding a new one.
        if (modifyTROnly) {
            p.add(PanelFactory.getLabelPanel("chip.gif", Messages.getString("AddTRDlg.Modify_Total_Recall_Settings_4"), Messages.getString("AddTRDlg.Allows_the_user_to_update_the_settings_of_the_TR_5")), "North");
        } else {
            p.add(PanelFactory.getLabelPanel("chip.gif", Messages.getString("AddTRDlg.Add_Total_Recall_7"), Messages.getString("AddTRDlg.Select_the_TAB_for_the_type_of_TR_you_would_like_to_add_6")), "North");
		}
        
        p.add(middlePanel, "Center"); //$NON-NLS-1$
		
		p.add(buttonPanel, "South");
        
        if (!modifyTROnly) {
            this.setTitle(Messages.getString("AddTRDlg.Add_TR_19")); //$NON-NLS-1$
		}
        
		this.getContentPane().add(p);

        // Arabic layouts get a wider dialog than the other languages, while the height stays 535.
        if (LanguageBundle.getInstance().isArabicGregorian() || LanguageBundle.getInstance().isArabicIslamic()) {
            this.setSize(500, 535);    
        } else {
            this.setSize(460, 535);
        }
        
		this.setLocation(150, 150);
		// Being modal, setVisible(true) blocks the caller until Cancel or a successful Set hides
		// the dialog.
		this.setModal(true);
	}
	
	/**
	 * Creates the LAN Tab
	 */
	private JPanel createLanTab() {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		
        // The introductory text under the header depends on whether the dialog adds or modifies a
        // TR.
        if (modifyTROnly) {
            p.add(createTextArea("recording.gif", Messages.getString("AddTRDlg.To_modify_the_settings_of_a_Total_Recall_connected_directly_to_the_LAN__7") + " " + Messages.getString("AddTRDlg.update_the_IPAddress,_Pin_&_Description_fields_below_and_press_the_set_button_8").trim()), "North");
        } else {
            p.add(createTextArea("recording.gif", Messages.getString("AddTRDlg.To_add_a_Total_Recall_connected_directly_to_the_LAN__9") + " " + Messages.getString("AddTRDlg.enter_the_IPAddress,_PIN_and_description_of_the_TR_and_press_the_set_button_10").trim()), "North");
		}
        FormPanel mainPanel = new FormPanel();

        JLabel lblPin = new JLabel(Messages.getString("AddTRDlg.PIN_11")); //$NON-NLS-1$
        JLabel lblDescription = new JLabel(Messages.getString("AddTRDlg.Description_12")); //$NON-NLS-1$

        txtPinLan = new JPasswordField();
        txtDescriptionLan = new JTextField();
		
        tboxMgrBehindFirewall = new JCheckBox(Messages.getString("AddTRDlg.Manager_behind_firewall")); //$NON-NLS-1$
		tboxMgrBehindFirewall.addActionListener(this);
		// The firewall address stays disabled until the checkbox is ticked; actionPerformed
		// toggles it.
		ipMgrFirewall = new IPFields();
        ipMgrFirewall.setEnabled(false);
		
        mainPanel.addComponentLine(rdoIPAddress, ipAddress);
		mainPanel.addComponentLine(rdoHostName, txtHostName);
		mainPanel.addComponentLine(lblPin, txtPinLan);
        mainPanel.addComponentLine(lblDescription, txtDescriptionLan);
		mainPanel.addComponentLine(lblBasePort, ifldBasePort);
		mainPanel.addComponentLine(tboxMgrBehindFirewall, ipMgrFirewall);
		
		// IP address entry is the default mode, and setTRProfile switches to host name mode when
		// the stored profile uses one.
		rdoIPAddress.setSelected(true);
		txtHostName.setEnabled(false);
		
        mainPanel.finishedAddingComponents(false);
        p.add(mainPanel, "Center"); //$NON-NLS-1$
        
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(lblMessageLan, "Center");
        lblMessageLan.setHorizontalAlignment(JLabel.CENTER);
        messagePanel.setBorder(BorderFactory.createEmptyBorder(5, 29, 8, 29));
        p.add(messagePanel, "South");
        
		return p;
	}

    private JPanel createTextArea(String iconName, String text) {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        JLabel iconLabel = new JLabel("  ");
        iconLabel.setIcon(com.talnetix.app.remoteui.common.util.ImageLoader.getIcon(iconName));

        JTextPane textPane = PanelFactory.getTextPane(text);

        // In right-to-left languages the icon sits on the east side so that it leads the text.
        if (LanguageBundle.getInstance().isRightToLeft()) {
            p.add(iconLabel, "East");
        } else {
            p.add(iconLabel, "West");
        }
        p.add(textPane, "Center");
        p.setBorder(BorderFactory.createEmptyBorder(15, 50, 10, 45));

        return p;
    }
    
	/**
	 * Creates the Dialup Tab
	 */
	private JPanel createDialupTab() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        if (modifyTROnly) {
            p.add(createTextArea("dialup.gif", Messages.getString("AddTRDlg.Allows_the_user_to_update_the_settings_for_the_Dialup_Total_Recall.__16") + Messages.getString("AddTRDlg.Modify_the_settings_by_updating_the_fields_below._17")), "North");
        } else {
            p.add(createTextArea("dialup.gif", Messages.getString("AddTRDlg.Allows_the_user_to_add_a_Total_Recall_which_will_be_connected_to_by_dialup._19")), "North");
		}
		
        // create the form panel for trs settings
		FormPanel mainPanel = new FormPanel();
		mainPanel.setSize(400, 390);
		
        JLabel lblPin = new JLabel(Messages.getString("AddTRDlg.PIN_21")); //$NON-NLS-1$
        JLabel lblDescription = new JLabel(Messages.getString("AddTRDlg.Description_22")); //$NON-NLS-1$

        txtPinDialup = new JPasswordField();
        txtDescriptionDialup = new JTextField();
		
		lblDialupNumber = new JLabel(Messages.getString("AddTRDlg.Dialup_Number_23")); //$NON-NLS-1$
		lblModem = new JLabel(Messages.getString("AddTRDlg.Modem_24")); //$NON-NLS-1$
		// The combo shows shortened names, and getModemSelection maps the chosen index back to the
		// full device name.
		cboModem = new JComboBox(getShortenedModemDevices());
		
		mainPanel.addComponentLine(lblDialupNumber, dialupNumber);
		mainPanel.addComponentLine(lblModem, cboModem);
		mainPanel.addComponentLine(lblPin, txtPinDialup);
        mainPanel.addComponentLine(lblDescription, txtDescriptionDialup);
        
        mainPanel.finishedAddingComponents(false);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
        
        p.add(mainPanel, "Center"); //$NON-NLS-1$
        
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(lblMessageDialup, "Center");
       lblMessageDialup.setHorizontalAlignment(JLabel.CENTER);
        messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 29, 30, 29));
        p.add(messagePanel, "South");
        
		return p;
	}
	
	/**
	 * Cuts each modem device name to at most 28 characters for display, keeping the array order so
	 * that indices still match the full list. For example, a 35-character name becomes its first
	 * 28 characters, and a 20-character name is kept whole.
	 */
	private String[] getShortenedModemDevices() {

        // shorten long device names
        final int MAX_LENGTH = 28;

        String[] longNames = DialupMgr.getInstance().getModemDevices();

        String[] shortNames = new String[longNames.length];

        for (int i = 0; i < longNames.length; i++) {
            if (longNames[i].length() <= MAX_LENGTH) {
                shortNames[i] = longNames[i];
            } else {
                shortNames[i] = longNames[i].substring(0, MAX_LENGTH);
            }
        }
        return shortNames;
	}
	
	/**
	 * Returns the full device name at the combo's selected index, or null when nothing is selected
	 * (index -1, for instance with no modems). It relies on DialupMgr returning the devices in the
	 * same order as when the combo was filled.
	 */
	private String getModemSelection() {
		int selectionIndex = this.cboModem.getSelectedIndex();

        if (selectionIndex < 0) {
            return null;
        }

        return DialupMgr.getInstance().getModemDevices()[selectionIndex];
	}
	
	/**
	 * Creates the Cascaded Tab
	 */
	private JPanel createCascadedTab() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
		
        if (modifyTROnly) {
            p.add(createTextArea("dialup.gif", Messages.getString("AddTRDlg.Allows_the_user_to_modify_the_settings_of_a_LAN_TotalRecall__26") + " " + Messages.getString("AddTRDlg.which_is_accessed_via_a_Dialup_Total_Recall_27")), "North");
        } else {
            p.add(createTextArea("dialup.gif", Messages.getString("AddTRDlg.Allows_the_user_to_add_a_LAN_Total_Recall_which_is_accessed_via__29")), "North");
		}
        JLabel lblPin = new JLabel(Messages.getString("AddTRDlg.PIN_31")); //$NON-NLS-1$
        JLabel lblDescription = new JLabel(Messages.getString("AddTRDlg.Description_32")); //$NON-NLS-1$

        txtPinCascaded = new JPasswordField();
        txtDescriptionCascaded = new JTextField();
		
        JLabel lblCascadeHost = new JLabel(Messages.getString("AddTRDlg.Dialup_Host_33"));
        // The host descriptions shown here and the dialup TR array read later by
        // loginTRAndCreateTRProfile and setTRProfile both come from the current user, and combo
        // index i is taken to mean array element i.
        cboCascadeHost = new JComboBox(CurrentUser.getCurrentUser().getTRDialupDescriptions());
        dialupTRs = CurrentUser.getCurrentUser().getDialupTRs();

        FormPanel mainPanel = new FormPanel();
		
		mainPanel.addComponentLine(lblCascadeHost, cboCascadeHost);
		mainPanel.addComponentLine(new JLabel(Messages.getString("AddTRDlg.IP_Address_34")), cascadeIPAddress);
		mainPanel.addComponentLine(lblPin, txtPinCascaded);
        mainPanel.addComponentLine(lblDescription, txtDescriptionCascaded);

        mainPanel.finishedAddingComponents(false);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
        // Four rows by two columns, matching the four label and field lines added above.
        SpringUtilities.makeCompactGrid(mainPanel, 4, 2, 20, 15, 20, 7);
        
        p.add(mainPanel, "Center"); //$NON-NLS-1$
		
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(lblMessageCascade, "Center");
        lblMessageCascade.setHorizontalAlignment(JLabel.CENTER);
        messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 29, 8, 29));
        p.add(messagePanel, "South");

        return p;
	}
	
	/**
	 * Creates this dialog
	 * 
	 * @param rootFrame
	 */
	public AddTRDlg(JFrame rootFrame, boolean modifyTROnly) {
		super(rootFrame, true);
		
		init(modifyTROnly);
	}
	
    /**
     * Creates this dialog
     * 
     * @param rootFrame
     */
	public AddTRDlg(JFrame rootFrame, boolean modifyTROnly, String user) {
        // Same as the other constructor, but records an explicit owner for the profile; it must be
        // set before init, and the login step uses it in place of the current user's name.
        super(rootFrame, true);

		this.user = user;

        init(modifyTROnly);
	}
	
	
	/**
	 * Verify the dialup tab details
	 */
	private boolean verifyDialupTab() {
		// Checks run in order (number, modem, PIN); the first failure writes its message and
		// stops.
		if (dialupNumber.getText().length() == 0) {
            lblMessageDialup.setText(Messages.getString("AddTRDlg.Must_enter_the_number_to_dial_for_the_TR_35")); //$NON-NLS-1$
			return false;
		}

        // A null selection means no modem is selected, and an empty name is rejected the same way.
        String selectedModem = getModemSelection();

        if (selectedModem == null || selectedModem.length() == 0) {
            lblMessageDialup.setText(Messages.getString("AddTRDlg.Must_select_a_valid_modem_to_dialup_the_TR_36")); //$NON-NLS-1$
			return false;
		}
		
        if (!numericPassword(txtPinDialup)) {
            lblMessageDialup.setText(Messages.getString("AddTRDlg.Must_enter_a_Numeric_PIN")); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	/**
	 * Verify the LAN tab details
	 */
	private boolean verifyLanTab() {
		// A non-empty host name skips the IP check only while the host name radio button is selected.
		if ((!rdoHostName.isSelected() || txtHostName.getText().length() == 0) && !IPAddressMatcher.isIPAddress(ipAddress.getAddress())) {
            // For example, with the IP option chosen, an invalid IP fails even when a host name
            // has been typed.
            lblMessageLan.setText(Messages.getString("AddTRDlg.Must_enter_a_valid_IP_address._20")); //$NON-NLS-1$
			return false;
		}

        // An empty PIN contains no characters and so passes the numeric check.
        if (!numericPassword(txtPinLan)) {
            lblMessageLan.setText(Messages.getString("AddTRDlg.Must_enter_a_Numeric_PIN")); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	/**
	 * Verify the Cascade tab details
	 */
	private boolean verifyCascadeTab() {
        // The PIN is checked first, then the address, then whether a dialup host exists.
        if (!numericPassword(txtPinCascaded)) {
            lblMessageCascade.setText(Messages.getString("AddTRDlg.Must_enter_a_Numeric_PIN")); //$NON-NLS-1$
			return false;
		}
		
		try {
            // ensure the ip starts with 10.0.1
			InetAddress casIPAddress = InetAddress.getByName(cascadeIPAddress.getAddress());
			if (casIPAddress.getHostAddress().indexOf("10.0.1.") < 0) {
                lblMessageCascade.setText(Messages.getString("AddTRDlg.Cascade_IP_Address_must_start_with_10.0.1")); //$NON-NLS-1$
				return false;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		// A dialup TR must exist to act as the host
		if (cboCascadeHost.getItemCount() == 0) {
            lblMessageCascade.setText(Messages.getString("AddTRDlg.Must_have_a_dialup_TR_before_adding_a_Cascaded_TR_40")); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnSet) {
            // Only the selected tab is validated and used, and fields on the other tabs are
            // ignored.
            int tabIndex = tabs.getSelectedIndex();
            
            if (tabIndex == DIALUP_TAB) {
                if (!verifyDialupTab()) {
                    return;
                }
                lblMessageDialup.setForeground(DarkGreen);
                lblMessageDialup.setText(Messages.getString("AddTRDlg.Connecting_to_TR..._9")); //$NON-NLS-1$
            }
            if (tabIndex == LAN_TAB) {
                if (!verifyLanTab()) {
                    return;
                }
                lblMessageLan.setForeground(DarkGreen);
                lblMessageLan.setText(Messages.getString("AddTRDlg.Connecting_to_TR..._9")); //$NON-NLS-1$
            }
            if (tabIndex == CASCADE_TAB) {
                if (!verifyCascadeTab()) {
                    return;
                }
                lblMessageCascade.setForeground(DarkGreen);
                lblMessageCascade.setText(Messages.getString("AddTRDlg.Connecting_to_TR..._9")); //$NON-NLS-1$
            }

            // Clearing the error first stops a failure from an earlier attempt being reported for
            // this one.
            errorMessage = null;
            // Disabling Set prevents a second login from starting while one runs;
            // doLoginAndCreateFinished enables it again.
            btnSet.setEnabled(false);

            // Construct performs the connection attempt, and finished then acts on the outcome
            // recorded in errorMessage.
            SwingWorker worker = new SwingWorker(null) {

                @Override
                public Object construct() {
                    doLoginTRAndCreateTRProfile();
                    return null;
                }

                @Override
                public void finished() {
                    doLoginAndCreateFinished();
                }
            };
            worker.start();
            
        } else if (e.getSource() == btnCancel) {
            // Cancel hides the dialog without touching trProfile, so the caller must check
            // okPressed() before using getTRProfile().
            okPressed = false;
            setVisible(false);
            
        } else if (e.getSource() == rdoHostName || e.getSource() == rdoIPAddress) {
            // Only the input that matches the chosen address mode stays editable.
            if (rdoHostName.isSelected()) {
                txtHostName.setEnabled(true);
                ipAddress.setEnabled(false);
            } else {
                txtHostName.setEnabled(false);
                ipAddress.setEnabled(true);
            }
            
        } else if (e.getSource() == tboxMgrBehindFirewall) {
            if (tboxMgrBehindFirewall.isSelected()) {
                ipMgrFirewall.setEnabled(true);
            } else {
                ipMgrFirewall.setEnabled(false);
            }
            
        } else if (e.getSource() == btnModifyChannels) {
            // The channel dialog edits the current set; the result replaces it only when that
            // dialog is confirmed with OK.
            AuthorizedExtensionsDlg dlg = new AuthorizedExtensionsDlg(this, authorizedChannelsSet);
            
            dlg.setVisible(true);
            
            if (dlg.isOK()) {
                authorizedChannelsSet = dlg.getAuthorizedExtensionsSet();
                txtAuthorizedChannels.setText(authorizedChannelsSet.getStringRepresentation());
            }
        }
    }
	
	/**
	 * Accepts a PIN only if every character is a digit; on the first non-digit it selects the
	 * whole field so the user can retype it, and returns false.
	 */
	private boolean numericPassword(JPasswordField p) {
        char[] password = p.getPassword();

        for (int i = 0; i < password.length; i++) {
            if (!Character.isDigit(password[i])) {
                p.selectAll();
                return false;
            }
        }

		return true;
	}

    /**
     * Runs after the login attempt: with an error it keeps the dialog open and shows the error in
     * red on the selected tab, otherwise it marks OK, clears the message and hides the dialog.
     */
    private void doLoginAndCreateFinished() {
        btnSet.setEnabled(true);

        if (errorMessage != null) {
			setMessage(errorMessage, true);
        } else {
			okPressed = true;
			setMessage("", false);
			setVisible(false);
		}
	}

	/**
	 * Writes the text to the message label of the selected tab, in red for errors and green
	 * otherwise.
	 */
	private void setMessage(String txt, boolean error) {
		int tabIndex = tabs.getSelectedIndex();
		
        JLabel lblMessage = null;

        switch (tabIndex) {
        case LAN_TAB:
            lblMessage = lblMessageLan;
            break;
        case DIALUP_TAB:
            lblMessage = lblMessageDialup;
            break;
        case CASCADE_TAB:
            lblMessage = lblMessageCascade;
            break;
        }

        lblMessage.setText(txt);
		
		if (error) {
            lblMessage.setForeground(Color.red);
		} else {
            lblMessage.setForeground(DarkGreen);
		}
	}
	
    /**
     * Turns connection and security failures into a user-facing message in errorMessage, which
     * doLoginAndCreateFinished then reads; other exceptions are not caught here.
     */
    private void doLoginTRAndCreateTRProfile() {
		try { 
			loginTRAndCreateTRProfile();
        } catch (ConnectionException ce) {
			errorMessage = Messages.getString("AddTRDlg.Failed_to_connect_to_TR_Check_settings._23"); //$NON-NLS-1$
        } catch (com.talnetix.base.exception.SecurityException ase) {
			errorMessage = Messages.getString("AddTRDlg.CannotLogin");
		}
	}
    
	/**
	 * Tries to login to the TR and then create a TRProfile for it
	 */
	private void loginTRAndCreateTRProfile() throws com.talnetix.base.exception.SecurityException, ConnectionException {
		// The new profile is built completely and becomes trProfile only once the login succeeds.
		TRProfile newTrProfile = new TRProfile();

        // enter a new id into the profile
		if (CurrentUser.getCurrentUser() == null) {
			// Reported as a connection failure, so the user sees the generic connection error
			// message.
			throw new ConnectionException("No current user");
		}
		// A profile ID is taken from the current user before the connection is tried, so a failed
		// attempt still uses one up.
		int profileID = CurrentUser.getCurrentUser().getAndIncNextTRProfileID();
		newTrProfile.setProfileID(profileID);
        
        // Copy the authorized channels from global set 
		newTrProfile.setAuthorizedChannels(authorizedChannelsSet);
		
		int tabIndex = tabs.getSelectedIndex();

        switch (tabIndex) {
        case LAN_TAB: {
			// A non-empty host name is used only while the host name radio button is chosen.
			// Otherwise the profile connects by IP address.
			if (rdoHostName.isSelected() && txtHostName.getText().length() > 0) {
				newTrProfile.setAddress(txtHostName.getText());
				newTrProfile.setConnectUsingIPAddress(false);
				
			} else {
				newTrProfile.setConnectUsingIPAddress(true);
				newTrProfile.setAddress(ipAddress.getAddress());
			}

			newTrProfile.setConnectionType(TRProfile.CT_LAN);
				
				// The PIN is stored encrypted, and setTRProfile decrypts it again when filling the
				// fields.
				newTrProfile.setPin(SimpleStringEncrypter.getInstance().encrypt(new String(txtPinLan.getPassword())));
                newTrProfile.setDescription(txtDescriptionLan.getText());
				// The LAN base port field becomes the profile's RMI port.
				newTrProfile.setRmiPort(ifldBasePort.getIntValue());
				newTrProfile.setUseMgrFirewall(tboxMgrBehindFirewall.isSelected());
                // The firewall address is stored whether or not the checkbox is ticked; the flag
                // above tells whether it is used.
                newTrProfile.setMgrFirewallIPAddress(ipMgrFirewall.getAddress());
            break;
        }
        case DIALUP_TAB: {
            newTrProfile.setDialupNumber(dialupNumber.getText());
            newTrProfile.setModem(getModemSelection());

            try {
                // Dialup TRs use the fixed dialup address from TRProfile; if it cannot be
                // resolved, the address is left unset and creation continues.
                newTrProfile.setAddress(TRProfile.getTRDialupAddress().getHostAddress());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            newTrProfile.setConnectionType(TRProfile.CT_DIALUP);

			//Add the entry to the dialer
			DialupMgr.getInstance().addDialupEntry(newTrProfile.getDialupNumber(), newTrProfile.getDialupNumber(), newTrProfile.getModem());
			
            newTrProfile.setPin(SimpleStringEncrypter.getInstance().encrypt(new String(txtPinDialup.getPassword())));
			newTrProfile.setDescription(txtDescriptionDialup.getText());
                break;
            }
        case CASCADE_TAB: {
			newTrProfile.setConnectionType(TRProfile.CT_CASCADED);
            
            newTrProfile.setAddress(cascadeIPAddress.getAddress());
			
			newTrProfile.setPin(SimpleStringEncrypter.getInstance().encrypt(new String(txtPinCascaded.getPassword())));
			newTrProfile.setDescription(txtDescriptionCascaded.getText());

            // verifyCascadeTab ensured the combo is not empty, so the index selects a dialup TR
            // whose ID links the cascaded TR to its host.
            int hostIndex = cboCascadeHost.getSelectedIndex();
            TRProfile host = CurrentUser.getCurrentUser().getDialupTRs()[hostIndex];
            newTrProfile.setCascadeHostID(host.getProfileID());
                break;
            }
        }
		
        if (user != null) {
			// If we had a user given in constructor then use that user as Profiles Owner
			newTrProfile.setUser(user);
        } else {
			// Otherwise use the current logged in user
			newTrProfile.setUser(CurrentUser.getCurrentUser().getUserName());
		}
		
		// A null connection is reported as a duplicate profile ID, and a connection that is not
		// logged in is reported with its own failure reason.
		Connection conn = ConnectionManager.getNewConnection(newTrProfile);
		if (conn != null && conn.isConnectionLoggedIn()) {
			// Records whether the login was an administrator logon.
			if (conn.isAdministratorLogon()) {
				newTrProfile.setAdminUser(true);
            } else {
				newTrProfile.setAdminUser(false);
			}
			
			try {
                // The recorder ID is read with the connection's security key; a RemoteException
                // leaves it unset but does not fail the login.
                int recID = conn.getSystemService().getRecorderID(conn.getSecurityKey());
				newTrProfile.setRecorderID(recID);

            } catch (RemoteException e) {
				e.printStackTrace();
			}
			
			// A successful login replaces the previous profile, for example the one being
			// modified, so that profile's connection is disposed first.
			if (trProfile != null) {
				ConnectionManager.disposeConnection(trProfile);
			}
			
			trProfile = newTrProfile;
        } else {
			// A connection that exists but is not logged in is disposed before the failure is
			// reported.
			if (conn != null) {
				ConnectionManager.disposeConnection(newTrProfile);
            }
			
            String errMsg = (conn == null ? "Duplicate profile ID: " + newTrProfile.getProfileID() : conn
                    .getConnectionFailureReason());

			throw new ConnectionException(errMsg);
		}
	}
	
	/**
	 * Returns the created TRProfile of this TR
	 */
	public TRProfile getTRProfile() {
		// Returns the profile given to setTRProfile or the one from the latest successful login,
		// and null if neither has happened.
		return trProfile;
	}

	/**
	 * Updates the dialog with this trProfile details
	 * @param tr
	 */
	public void setTRProfile(TRProfile tr) {
		// Selects the tab that matches the profile's connection type and fills that tab's address
		// fields; a profile of none of the three types leaves the tab selection as it is.
		if (tr.isLan()) {
			tabs.setSelectedIndex(LAN_TAB);

            // A profile that does not connect by IP address stores a host name, so host name mode
            // is selected and its field enabled.
            if (tr.isIpAddress()) {
				rdoIPAddress.setSelected(true);
				ipAddress.setAddress(tr.getAddress());
            } else {
				rdoHostName.setSelected(true);
				txtHostName.setText(tr.getAddress());
				txtHostName.setEnabled(true);
				ipAddress.setEnabled(false);
			}
			
            // The stored firewall address is loaded even when the firewall option is off, so
            // ticking the box shows it again.
            if (tr.getMgrFirewallIPAddress() != null) {
				ipMgrFirewall.setAddress(tr.getMgrFirewallIPAddress());
			}
			
            if (tr.isUseMgrFirewall()) {
				tboxMgrBehindFirewall.setSelected(true);
				ipMgrFirewall.setEnabled(true);
			}
        } else if (tr.isDialup()) {
			tabs.setSelectedIndex(DIALUP_TAB);
			dialupNumber.setText(tr.getDialupNumber());
        } else if (tr.isCascaded()) {
			tabs.setSelectedIndex(CASCADE_TAB);
			cascadeIPAddress.setAddress(tr.getAddress());

            // Selects the combo entry whose dialup TR has the stored host ID; if none matches, the
            // default selection stays.
            TRProfile[] trs = CurrentUser.getCurrentUser().getDialupTRs();

            for (int i = 0; i < trs.length; i++) {
                if (trs[i].getProfileID() == tr.getCascadeHostID()) {
					cboCascadeHost.setSelectedIndex(i);
				}
			}
		}
		
		ifldBasePort.setIntValue(tr.getRmiPort());
		
		// The decrypted PIN and the description are copied into all three tabs, so they carry over
		// if the user switches tab.
		txtPinDialup.setText(SimpleStringEncrypter.getInstance().decrypt(tr.getPin()));
		txtPinLan.setText(SimpleStringEncrypter.getInstance().decrypt(tr.getPin()));
		txtPinCascaded.setText(SimpleStringEncrypter.getInstance().decrypt(tr.getPin()));

        txtDescriptionDialup.setText(tr.getDescription());
        txtDescriptionLan.setText(tr.getDescription());
        txtDescriptionCascaded.setText(tr.getDescription());
		
		// Update authorized channels
		this.authorizedChannelsSet = tr.getAuthorizedExtensions();
		txtAuthorizedChannels.setText(authorizedChannelsSet.getStringRepresentation());
		
		// Keeping the profile lets a later successful Set dispose its connection before replacing
		// it.
		trProfile = tr;
	}
	
	/**
	 * Has the OK button been pressed
	 */
	public boolean okPressed() {
		// True only after a login that succeeded; Cancel sets it back to false.
		return okPressed;
	}
    
}
