/*
 * Generates two license keys from a Swing form: a channel key carrying VOIP and ISDN channel
 * counts, and a feature key carrying seven feature flags, both sharing one optional expiry date.
 * Pressing Generate runs handleGenerate, which turns the expiry choice into a date. It then builds
 * each key as a License, either bound to the three-part hardware key or, when the virtual option
 * is ticked, without one. Each key is shown in dash-separated groups of four in a read-only field.
 * main constructs the frame and calls createAndShowGUI on the event dispatch thread, which sets
 * the look and feel, then sizes and shows the window.
 */
package com.talnetix.app.util;

import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.security.License;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LicenseKeyGenerator extends JFrame {

    private JCheckBox useVirtualHardwareKey;

    /**
     * Entry point for the hardware key; its getText joins the three parts, and an all-blank result
     * stops generation unless the virtual key box is ticked.
     */
    private HardwareKeyPanel hardwareKeyPanel;

    /**
     * The option order matters: getExpireInComboValue maps each index to a month count by
     * position.
     */
    private JComboBox expireInCbo;

    private IntegerField voipChannelsFld;

    private IntegerField isdnChannelsFld;

    private JCheckBox extensionPolicyChkBox;

    private JCheckBox signallingMappingChkBox;

    private JCheckBox internalDialPlanChkBox;

    private JCheckBox cdrParsingChkBox;

    private JCheckBox snmpIntegrationChkBox;

    private JCheckBox networkArchiveChkBox;

    private JCheckBox rodAgentsChkBox;

    /**
     * Both output fields are made read-only in the constructor and are written only by
     * handleGenerate.
     */
    private JTextField channelKeyFld;

    private JTextField featureKeyFld;

    private JButton generateButton;

    public LicenseKeyGenerator() {
        super( "License Key Generator" );
        setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

        useVirtualHardwareKey = new JCheckBox();
        hardwareKeyPanel = new HardwareKeyPanel();
        expireInCbo = new JComboBox( new String[] { "never", "1 month", "2 months", "6 months", "12 months",
                "24 months", "36 months", "48 months" } );

        voipChannelsFld = new IntegerField( 3 );
        isdnChannelsFld = new IntegerField( 3 );

        extensionPolicyChkBox = new JCheckBox();
        signallingMappingChkBox = new JCheckBox();
        internalDialPlanChkBox = new JCheckBox();
        cdrParsingChkBox = new JCheckBox();
        snmpIntegrationChkBox = new JCheckBox();
        networkArchiveChkBox = new JCheckBox();
        rodAgentsChkBox = new JCheckBox();

        channelKeyFld = new JTextField();
        channelKeyFld.setEditable( false );
        featureKeyFld = new JTextField();
        featureKeyFld.setEditable( false );

        // Each addComponentLine call pairs a label with its component; the pairs of two empty
        // labels put blank rows between the hardware, expiry, channel, feature and output groups.
        SimpleFormPanel panel = new SimpleFormPanel();
        panel.setColumns( 2 );

        panel.addComponentLine( new JLabel( "Hardware Key" ), hardwareKeyPanel );
        panel.addComponentLine( new JLabel( "" ), new JLabel( "" ) );
        panel.addComponentLine( new JLabel( "Use Virtual Hardware Key" ), useVirtualHardwareKey );
        panel.addComponentLine( new JLabel( "" ), new JLabel( "" ) );

        // Expiry information
        panel.addComponentLine( new JLabel( "Expiry In" ), expireInCbo );

        panel.addComponentLine( new JLabel( "" ), new JLabel( "" ) );

        // Channel information
        panel.addComponentLine( new JLabel( "VOIP Channels" ), voipChannelsFld );
        panel.addComponentLine( new JLabel( "ISDN Channels" ), isdnChannelsFld );

        panel.addComponentLine( new JLabel( "" ), new JLabel( "" ) );

        // Features
        panel.addComponentLine( new JLabel( "Extension Specific Policies? " ), extensionPolicyChkBox );
        panel.addComponentLine( new JLabel( "Signalling Mapping?          " ), signallingMappingChkBox );
        panel.addComponentLine( new JLabel( "Internal Dial Plan?          " ), internalDialPlanChkBox );
        panel.addComponentLine( new JLabel( "SMDR Parsing?                " ), cdrParsingChkBox );
        panel.addComponentLine( new JLabel( "SNMP Integration?            " ), snmpIntegrationChkBox );
        panel.addComponentLine( new JLabel( "Network Archive?             " ), networkArchiveChkBox );
        panel.addComponentLine( new JLabel( "RoD Agents?                  " ), rodAgentsChkBox );

        panel.addComponentLine( new JLabel( "" ), new JLabel( "" ) );

        // Key outputs
        panel.addComponentLine( new JLabel( "Channel Key" ), channelKeyFld );
        panel.addComponentLine( new JLabel( "Feature Key" ), featureKeyFld );

        panel.finishedAddingComponents( false );

        generateButton = new JButton( "Generate" );

        // The listener defers to handleGenerate, so all key building happens on the event dispatch
        // thread that delivers the click.
        generateButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                handleGenerate();
            }
        } );

        JPanel buttonPanel = new JPanel();

        buttonPanel.add( generateButton );

        getContentPane().add( panel, BorderLayout.CENTER );
        getContentPane().add( buttonPanel, BorderLayout.SOUTH );

    }

    /**
     * Three small fields for the parts of a hardware key, with dash labels shown between them.
     */
    public class HardwareKeyPanel extends JPanel {
        private JTextField fld1;

        private JTextField fld2;

        private JTextField fld3;

        public HardwareKeyPanel() {
            fld1 = new JTextField();
            fld2 = new JTextField();
            fld3 = new JTextField();

            fld1.setPreferredSize( new Dimension( 40, 25 ) );
            fld2.setPreferredSize( new Dimension( 40, 25 ) );
            fld3.setPreferredSize( new Dimension( 40, 25 ) );

            add( fld1 );
            add( new JLabel( "-" ) );
            add( fld2 );
            add( new JLabel( "-" ) );
            add( fld3 );
        }

        /**
         * Each part is trimmed, the parts are joined with single spaces and the result is
         * uppercased, so " ab", "cd " and "ef" give "AB CD EF"; with all three blank the result is
         * two spaces, which handleGenerate trims to empty.
         */
        public String getText() {
            String str = fld1.getText().trim() + " " + fld2.getText().trim() + " " + fld3.getText().trim();
            return str.toUpperCase();
        }
    }

    /**
     * Translates the selected position to months: positions 0 to 7 give 0, 1, 2, 6, 12, 24, 36 and
     * 48, where 0 means no expiry. With no selection getSelectedIndex returns -1, which falls to
     * the default and also yields 0.
     */
    public int getExpireInComboValue() {
        int value = 0;
        switch ( expireInCbo.getSelectedIndex() ) {
            case 0:
                value = 0;
                break;
            case 1:
                value = 1;
                break;
            case 2:
                value = 2;
                break;
            case 3:
                value = 6;
                break;
            case 4:
                value = 12;
                break;
            case 5:
                value = 24;
                break;
            case 6:
                value = 36;
                break;
            case 7:
                value = 48;
                break;
            default:
                break;
        }

        return value;
    }

    private void handleGenerate() {
        // Without a virtual key a hardware key is required; when all three parts are blank,
        // nothing happens and no message is shown.
        if ( !useVirtualHardwareKey.isSelected() && hardwareKeyPanel.getText().trim().compareTo( "" ) == 0 ) {
            return;
        }

        // Generate expiryDate
        Date expiryDate = null;
        int months = getExpireInComboValue();
        // Expiry is counted from now: choosing "6 months" adds 6 to the calendar month and lets
        // Calendar roll the year over, while "never" leaves expiryDate null for both licenses.
        if ( months != 0 ) {
            Calendar cal = Calendar.getInstance();
            cal.add( Calendar.MONTH, months );
            expiryDate = cal.getTime();
        }

        try {
            // Generate channel license
            License channelLicense = null;
            if ( !useVirtualHardwareKey.isSelected() ) {
                // The channel counts are cast to short, which keeps only their low 16 bits; new
                // Date() supplies the current time, and the hardware key is passed in its
                // space-joined form.
                channelLicense = new License( new Date(), (short) voipChannelsFld.getIntValue(), (short) isdnChannelsFld
                        .getIntValue(), expiryDate, hardwareKeyPanel.getText() );
            }
            else {
                // The virtual form passes the same arguments but leaves out the hardware key.
                channelLicense = new License( new Date(), (short) voipChannelsFld.getIntValue(), (short) isdnChannelsFld
                        .getIntValue(), expiryDate );
            }

            channelKeyFld.setText( spaceOutKey( channelLicense.getKey() ) );

            // Generate feature license
            License featureLicense = null;
            if ( !useVirtualHardwareKey.isSelected() ) {
                // The seven checkbox states are passed in the same order as the form rows, from
                // extension policies down to RoD agents.
                featureLicense = new License( new Date(), extensionPolicyChkBox.isSelected(), signallingMappingChkBox
                        .isSelected(), internalDialPlanChkBox.isSelected(), cdrParsingChkBox.isSelected(),
                        snmpIntegrationChkBox.isSelected(), networkArchiveChkBox.isSelected(), rodAgentsChkBox
                                .isSelected(), expiryDate, hardwareKeyPanel.getText() );
            }
            else {
                featureLicense = new License( new Date(), extensionPolicyChkBox.isSelected(), signallingMappingChkBox
                        .isSelected(), internalDialPlanChkBox.isSelected(), cdrParsingChkBox.isSelected(),
                        snmpIntegrationChkBox.isSelected(), networkArchiveChkBox.isSelected(), rodAgentsChkBox
                                .isSelected(), expiryDate );
            }

            featureKeyFld.setText( spaceOutKey( featureLicense.getKey() ) );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the key into four-character groups joined by dashes and removes the dash appended after
     * the last group; for example "ABCDEFGH" becomes "ABCD-EFGH".
     */
    private String spaceOutKey( String key ) {
        StringBuffer spacedCodeBuf = new StringBuffer();
        for ( int beginIndex = 0; beginIndex < key.length(); beginIndex += 4 ) {
            spacedCodeBuf.append( key.subSequence( beginIndex, beginIndex + 4 ) );
            spacedCodeBuf.append( "-" );
        }

        spacedCodeBuf.deleteCharAt( spacedCodeBuf.length() - 1 );

        return spacedCodeBuf.toString();
    }

    /**
     * Create the GUI and show it. For thread safety, this method should be
     * invoked from the event dispatch thread.
     */
    private void createAndShowGUI() {
        // Create and set up the window.
        JFrame.setDefaultLookAndFeelDecorated( true );

        // A look-and-feel failure is printed and the window is still shown.
        try {
            // See if we can grab the system l&f
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        // Display the window.
        pack();
        // The fixed 450 by 450 size set after pack replaces the packed size.
        setSize( new java.awt.Dimension( ( ( 450 ) ), ( ( 450 ) ) ) );

        setVisible( true );
    }

    public static void main( String args[] ) {
        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                // The frame is built and shown inside the runnable, so all Swing work starts on
                // the event dispatch thread.
                LicenseKeyGenerator gen = new LicenseKeyGenerator();
                gen.createAndShowGUI();
            }
        } );
    }
}
