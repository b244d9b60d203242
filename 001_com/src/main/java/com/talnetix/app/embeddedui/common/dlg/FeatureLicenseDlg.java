/*
 * Shows the stored feature license key in six number fields and, when the key is valid, its expiry
 * date and a Yes/No value for each licensed feature, and saves the key the user enters. The
 * constructor builds the layout, then calls retrieveLicense, which loads LicenseSettings from
 * EmbeddedDB into licenseSettings and fills the fields and labels. Key events arrive in
 * trKeyPressed: up and down move through the six fields and then OK and Cancel. Selecting OK calls
 * storeLicense, which writes the six fields, joined, into that same licenseSettings object,
 * records an audit entry and saves it. Because storeLicense reuses the object that retrieveLicense
 * loaded, retrieveLicense must run first.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal-style license dialog that handles its own keys through TRKeyListener rather than through
 * button action listeners.
 */
public class FeatureLicenseDlg extends SwDlg implements TRKeyListener {
    
    private static final long serialVersionUID = 3449442458404408625L;
    /**
     * Used only for the labels shown between the token fields, never as part of the stored key.
     */
    private final String TOKEN_SEPARATOR = "-";
    /**
     * Holds six fields; index i shows key segment i, and this order fixes both the tab order and
     * the order in which the fields are joined on save.
     */
    private SwAnyNumberField[] txtFeatureLicenseTokenArray;
    /**
     * The value labels below are filled only by retrieveLicense and only when the stored license
     * is valid.
     */
    private JLabel txtFeatureExpiryDate;
    private JLabel txtExtensionPolicies;
    private JLabel txtSignallingMapping;
    private JLabel txtInternalDialPlan;
    private JLabel txtSmdrParsing;
    private JLabel txtSnmpIntegration;
    private JLabel txtNetworkArchive;
    private JLabel txtRodAgents;
    private SwButton btnOk;
    private SwButton btnCancel;
    private TabSequence tabSequence;
    /**
     * Loaded by retrieveLicense and written back by storeLicense, so any other settings held in it
     * go back to the DB unchanged.
     */
    private LicenseSettings licenseSettings;
    
    /**
     * Constructor
     * @param owner
     */
    public FeatureLicenseDlg(Frame owner) {
        
    	super(owner, Messages.getTitleString("LicenseSettingDlg.Enter_license"));		//$NON-NLS-1$
        
        //Set size
        getContentPane().setLayout(new BorderLayout());
        // Fixed dialog size in pixels; the grid below is laid out to fit within it.
        setSize(440, 350);        
        
        //Feature license key
        //six individual text boxes for entering the license key
        txtFeatureLicenseTokenArray = new SwAnyNumberField[6];
        for (int tokenIdx=0; tokenIdx<txtFeatureLicenseTokenArray.length; tokenIdx++) {
	        // In each token field the hash key resets the field to "0000", the same text
	        // retrieveLicense shows for an invalid license.
	        txtFeatureLicenseTokenArray[tokenIdx] = new SwAnyNumberField(4) {
	            public void handleHashKeyPressed() {
	                setText("0000");
	            }
	        };
        }
        JPanel featureLicenseTokenPanel = new JPanel();
        featureLicenseTokenPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        for (int tokenIdx=0; tokenIdx<txtFeatureLicenseTokenArray.length; tokenIdx++) {
        	featureLicenseTokenPanel.add(txtFeatureLicenseTokenArray[tokenIdx]);
            // Adds a separator only between fields: with six fields, indices 0 to 4 each get one
            // and index 5 does not, giving five separators.
            if (tokenIdx < txtFeatureLicenseTokenArray.length-1) {
            	featureLicenseTokenPanel.add(new JLabel(TOKEN_SEPARATOR));
            }
        }
        
        //Heading labels for various license fields
        JLabel lblFeatureLicenseKey = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Feature_license_key"));		//$NON-NLS-1$
        // Headings never take keyboard focus, so focus moves only among the fields and buttons in
        // tabSequence.
        lblFeatureLicenseKey.setFocusable(false);
        JLabel lblFeatureExpiryDate = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Expiry_date"));				//$NON-NLS-1$
        lblFeatureExpiryDate.setFocusable(false);
        // A single space gives the label a line of height while it has no value; an invalid
        // license leaves it that way.
        txtFeatureExpiryDate = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        JLabel lblExtensionPolicies = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Extension_policies"));		//$NON-NLS-1$
        lblExtensionPolicies.setFocusable(false);
        txtExtensionPolicies = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        JLabel lblSignallingMapping = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Signalling_mapping"));	    //$NON-NLS-1$
        lblSignallingMapping.setFocusable(false);
        txtSignallingMapping = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        JLabel lblInternalDialPlan = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Internal_dial_plan"));   	//$NON-NLS-1$
        lblInternalDialPlan.setFocusable(false);
        txtInternalDialPlan = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        JLabel lblSmdrParsing = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.SMDR_parsing"));    		    //$NON-NLS-1$
        lblSmdrParsing.setFocusable(false);
        txtSmdrParsing = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        JLabel lblSnmpIntegration = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.SNMP_Integartion"));	   	//$NON-NLS-1$
        lblSnmpIntegration.setFocusable(false);
        txtSnmpIntegration = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        JLabel lblNetworkArchive = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Network_archive"));	    	//$NON-NLS-1$
        lblNetworkArchive.setFocusable(false);
        txtNetworkArchive = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        JLabel lblRodAgents = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.RoD_agents"));					//$NON-NLS-1$
        lblRodAgents.setFocusable(false);
        txtRodAgents = LabelGenerator.createJValue(" "); //$NON-NLS-1$
        
        //Create panel for license settings
        JPanel filedsPanel = new JPanel();
        filedsPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        GridBagLayout gbLayout = new GridBagLayout();
        filedsPanel.setLayout(gbLayout);
        GridBagConstraints gbConstraints = new GridBagConstraints();
        // Every cell gets weight 1, so spare width is split across the columns instead of
        // collecting at the edge.
        gbConstraints.weightx = 1;
        gbConstraints.gridheight = 1;
        gbConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        //Add feature license key fields to panel
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbLayout.setConstraints(lblFeatureLicenseKey, gbConstraints);
        filedsPanel.add(lblFeatureLicenseKey);
        // Indents the token panel by 10 pixels on both sides relative to its heading.
        gbConstraints.insets = new Insets(0, 10, 0, 10);
        gbLayout.setConstraints(featureLicenseTokenPanel, gbConstraints);
        filedsPanel.add(featureLicenseTokenPanel);
        
        //Add other license settings fields to panel
        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        // Headings get a 5-pixel top gap and no side inset; the value beside it gets the same gap
        // plus 10 pixels on each side.
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblFeatureExpiryDate, gbConstraints);
        filedsPanel.add(lblFeatureExpiryDate);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtFeatureExpiryDate, gbConstraints);
        filedsPanel.add(txtFeatureExpiryDate);

        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblExtensionPolicies, gbConstraints);
        filedsPanel.add(lblExtensionPolicies);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtExtensionPolicies, gbConstraints);
        filedsPanel.add(txtExtensionPolicies);

        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblSignallingMapping, gbConstraints);
        filedsPanel.add(lblSignallingMapping);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtSignallingMapping, gbConstraints);
        filedsPanel.add(txtSignallingMapping);

        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblInternalDialPlan, gbConstraints);
        filedsPanel.add(lblInternalDialPlan);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtInternalDialPlan, gbConstraints);
        filedsPanel.add(txtInternalDialPlan);

        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblSmdrParsing, gbConstraints);
        filedsPanel.add(lblSmdrParsing);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtSmdrParsing, gbConstraints);
        filedsPanel.add(txtSmdrParsing);
        
        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblSnmpIntegration, gbConstraints);
        filedsPanel.add(lblSnmpIntegration);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtSnmpIntegration, gbConstraints);
        filedsPanel.add(txtSnmpIntegration);

        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblNetworkArchive, gbConstraints);
        filedsPanel.add(lblNetworkArchive);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtNetworkArchive, gbConstraints);
        filedsPanel.add(txtNetworkArchive);
        
        gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gbConstraints.insets = new Insets(5, 0, 0, 0);
        gbLayout.setConstraints(lblRodAgents, gbConstraints);
        filedsPanel.add(lblRodAgents);
        gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gbConstraints.insets = new Insets(5, 10, 0, 10);
        gbLayout.setConstraints(txtRodAgents, gbConstraints);
        filedsPanel.add(txtRodAgents);
        
        //Add the filed panel to dialog
        getContentPane().add(filedsPanel, BorderLayout.CENTER);

        //OK button
        btnOk = new SwButton(Messages.getString("LicenseSettingDlg.OK"));						//$NON-NLS-1$
        // Both buttons get the same preferred size so they line up evenly in the centred
        // FlowLayout.
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);
        
        //Cancel button
        btnCancel = new SwButton(Messages.getString("LicenseSettingDlg.Cancel"));				//$NON-NLS-1$
        btnCancel.setPreferredSize(new Dimension(90, 25));
        btnCancel.setCancelButton(true);
        
        //Add ok and cancel buttons to a panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        
        //Add button panel to dialog
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        //Set up key navigation between fields
        addNavigateListener(this);
        // Focus order is the six token fields in index order, then OK, then Cancel; the value
        // labels are not included.
        tabSequence = new TabSequence();
        for (int tokenIdx=0; tokenIdx<txtFeatureLicenseTokenArray.length; tokenIdx++) {
            tabSequence.add(txtFeatureLicenseTokenArray[tokenIdx]);
        }
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);
        
        //Fetch license and show settings in GUI
        retrieveLicense();
    }
    
    /**
     * Put focus on first field
     */
    protected void setDefaultFocus() {
        // Starts focus on the first key field, the head of tabSequence.
        txtFeatureLicenseTokenArray[0].requestFocus();
    }
    
    /**
     * On key pressed
     * @param ne
     */
    public void trKeyPressed(TRKeyEvent ne) {
        // The select key acts only when OK or Cancel has focus; pressed in a token field it does
        // nothing.
        if (ne.isSelectKey()) {
            if (btnOk.hasFocus()) {
            	// Saves before dispose so the values are read from the fields while they still
            	// exist.
            	storeLicense();
            	dispose();
            }
            else if (btnCancel.hasFocus()) {
                dispose();
            }
        }
        else if (ne.isUpKey()) {
            tabSequence.tabUp();
        }
        else if (ne.isDownKey()) {
            tabSequence.tabDown();
        }
        else if (ne.isMenuKey()) {
            // The menu key jumps straight to the OK/Cancel buttons, wherever focus is.
            tabSequence.tabToOkCancel();
        }
    }
    
    /**
     * Fetch license from databases
     */
    private void retrieveLicense() {
    	//read license settings from DB
    	this.licenseSettings = EmbeddedDB.getInstance().getLicenseSettings();
    	
    	//show license key in GUI
        License featureLicense = new License(licenseSettings.getFeatureLicenseKey());
        // For a valid license field i gets getKeySegment(i) for i from 0 to 5; otherwise every
        // field shows "0000", and the value labels keep their single space.
        for (int tokenIdx=0; tokenIdx<txtFeatureLicenseTokenArray.length; tokenIdx++) {
            if (featureLicense.isValid()) {
	            txtFeatureLicenseTokenArray[tokenIdx].setText(featureLicense.getKeySegment(tokenIdx));
            }
            else {
	            txtFeatureLicenseTokenArray[tokenIdx].setText("0000");
            }
        }
        
        //show license details in GUI
        if (featureLicense.isValid()) {
        	Date expiryDate = featureLicense.getExpiryDate();
            // A null expiry date is shown as the localized "does not expire" text instead of a
            // date.
            if (expiryDate!=null) {
            	// Two-digit day, abbreviated month name and four-digit year; the month name comes
            	// from the default locale because no Locale is given.
            	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");    //$NON-NLS-1$
            	txtFeatureExpiryDate.setText(dateFormat.format(expiryDate));
            }
            else {
                txtFeatureExpiryDate.setText(Messages.getString("LicenseSettingDlg.Does_not_expire"));	//$NON-NLS-1$
            }
            // Each feature label shows the localized Yes or No according to the matching allowed
            // flag of the license.
            txtExtensionPolicies.setText(featureLicense.isExtensionRecordingPolicyAllowed() ? Messages.getString("LicenseSettingDlg.Yes") : Messages.getString("LicenseSettingDlg.No"));	     	//$NON-NLS-1$ //$NON-NLS-2$
            txtSignallingMapping.setText(featureLicense.isSignallingMappingAllowed() ? Messages.getString("LicenseSettingDlg.Yes") : Messages.getString("LicenseSettingDlg.No"));				//$NON-NLS-1$ //$NON-NLS-2$
            txtInternalDialPlan.setText(featureLicense.isInternalDialPlanAllowed() ? Messages.getString("LicenseSettingDlg.Yes") : Messages.getString("LicenseSettingDlg.No"));            		//$NON-NLS-1$ //$NON-NLS-2$
            txtSmdrParsing.setText(featureLicense.isCdrParsingAllowed() ? Messages.getString("LicenseSettingDlg.Yes") : Messages.getString("LicenseSettingDlg.No"));    						//$NON-NLS-1$ //$NON-NLS-2$
            txtSnmpIntegration.setText(featureLicense.isSnmpAlarmsAllowed() ? Messages.getString("LicenseSettingDlg.Yes") : Messages.getString("LicenseSettingDlg.No"));    				//$NON-NLS-1$ //$NON-NLS-2$
            txtNetworkArchive.setText(featureLicense.isNetworkArchiveAllowed() ? Messages.getString("LicenseSettingDlg.Yes") : Messages.getString("LicenseSettingDlg.No"));    			//$NON-NLS-1$ //$NON-NLS-2$
            txtRodAgents.setText(featureLicense.isRodAgentsAllowed() ? Messages.getString("LicenseSettingDlg.Yes") : Messages.getString("LicenseSettingDlg.No"));						//$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Store license to databases
     */
    private void storeLicense() {
    	//update local DTO from user input
        licenseSettings.setFeatureLicenseKey(getFeatureLicenseAsEntered());
        //log to audit trail
    	GenVAuditUtility.logUpdateSettings("admin", licenseSettings.getClass().getSimpleName(), licenseSettings);	//$NON-NLS-1$
    	//update settings in DB
    	EmbeddedDB.getInstance().setLicenseSettings(licenseSettings);
    }
    
    /**
     * Gets the feature license string from the text boxes
     * @return
     */
    private String getFeatureLicenseAsEntered() {
        // Joins the field texts in index order with no separator; for example fields "1234",
        // "5678", "9012", "3456", "7890" and "1122" give "123456789012345678901122", 24
        // characters.
        StringBuffer sb = new StringBuffer();
        for (int tokenIdx=0; tokenIdx<txtFeatureLicenseTokenArray.length; tokenIdx++) {
        	sb.append(txtFeatureLicenseTokenArray[tokenIdx].getText());
        }
        return sb.toString();
    }
}
