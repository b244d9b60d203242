/*
 * Turns a six-character code into a one-time password in a small Swing window. On Generate,
 * handleGenerate uppercases the entered code and asks the inner OnceOffPassword helper to check
 * it. The helper checksums the last four characters with Adler32, and the last two decimal digits
 * of that sum must equal the first two characters. A code that passes is read as hexadecimal, and
 * its decimal digits are mapped through a fixed pad to form the password; otherwise the status
 * label shows "Invalid". getCurrentKey builds codes of the same checksum-plus-time layout from the
 * clock.
 */
package com.talnetix.app.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.zip.Adler32;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OnceOffPasswordGenerator extends JFrame {

    private JButton generateButton;

    private JTextField code;

    private JTextField password;

    private JLabel status;

    public OnceOffPasswordGenerator() {
        super( "Once Off Key Generator" );

        code = new JTextField( 15 );
        password = new JTextField( 15 );
        status = new JLabel( " " );

        status.setForeground( Color.RED );

        JPanel panel = new JPanel( new GridLayout( 3, 2 ) );

        panel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 0, 8 ) );
        panel.add( new JLabel( "Total Recall VR Code" ) );
        panel.add( code );
        panel.add( new JLabel( "One Time Password" ) );
        panel.add( password );
        panel.add( new JLabel( " " ) );
        panel.add( status );

        generateButton = new JButton( "Generate" );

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

    private void handleGenerate() {
        // A fresh helper is made on each click, so its checksum state never carries over between
        // presses.
        OnceOffPassword pw = new OnceOffPassword();

        if ( pw.isValidKey( code.getText().toUpperCase() ) ) {
            // Generate password
            password.setText( pw.getPassword( code.getText().toUpperCase() ) );
            status.setText( "" );
        }
        else {
            // On failure the password field keeps whatever it showed before.
            status.setText( "Invalid" );
        }
    }

    private void createAndShowGUI() {
        // Create and set up the window.
        JFrame.setDefaultLookAndFeelDecorated( true );

        try {
            // See if we can grab the system l&f
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

        // Display the window.
        pack();
        setVisible( true );
    }

    public static void main( String args[] ) {
        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                OnceOffPasswordGenerator gen = new OnceOffPasswordGenerator();
                gen.createAndShowGUI();
            }
        } );
    }

    public class OnceOffPassword {

        /**
         * Only positions 0 to 9 are ever read, since getPassword indexes it with decimal digits.
         */
        private String replacePad = "76483902151843764";

        /**
         * Reused across calls, so each checksum begins with reset to drop bytes from earlier
         * updates.
         */
        private Adler32 adler;

        public OnceOffPassword() {
            adler = new Adler32();
        }

        public String getCurrentKey() {
            long time = System.currentTimeMillis();

            String timeString = Long.toHexString( time ).toUpperCase();
            // Drops the first seven hex digits of the millisecond clock; when the hex string has
            // eleven digits, four remain, and the key comes out six characters long, the length
            // isValidKey requires.
            timeString = timeString.substring( 7, timeString.length() );

            adler.reset();
            adler.update( timeString.getBytes() );

            String chkSumString = Long.toString( adler.getValue() );
            // Keeps the last two decimal digits of the checksum as the key's prefix.
            chkSumString = chkSumString.substring( chkSumString.length() - 2 );

            System.out.println( "checksum=" + chkSumString );

            return chkSumString + timeString;
        }

        public boolean isValidKey( String key ) {
            // The length check also guards the substring calls below.
            if ( key == null || key.length() != 6 ) {
                return false;
            }

            // Compute checksum
            String timeString = key.substring( 2 );

            adler.reset();
            adler.update( timeString.getBytes() );

            String chkSumString = Long.toString( adler.getValue() );
            chkSumString = chkSumString.substring( chkSumString.length() - 2 );

            String actualSumString = key.substring( 0, 2 );
            System.out.println( "chkSumString=" + chkSumString );
            System.out.println( "actualSumString=" + actualSumString );

            return actualSumString.equalsIgnoreCase( chkSumString );
        }

        public String getPassword( String key ) {
            // The whole key, checksum included, is read as hex, and six hex digits always fit in
            // an int. For example "0000FF" gives "255"; the loop maps its digits 2 and 5 through
            // replacePad and skips the final 5, for a two-character password.
            String dec = Integer.toString( Integer.parseInt( key.toLowerCase(), 16 ) );

            StringBuffer pwBuffer = new StringBuffer();

            for ( int i = 0; i < dec.length() - 1; ++i ) {
                // Character.digit with radix 16 gives 0 to 9 for these decimal digits, so the
                // offset always falls inside replacePad.
                int offset = Character.digit( dec.charAt( i ), 16 );

                pwBuffer.append( replacePad.charAt( offset ) );
            }

            return pwBuffer.toString();
        }
    }
}
