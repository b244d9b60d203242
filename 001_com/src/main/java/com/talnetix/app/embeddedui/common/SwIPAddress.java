package com.talnetix.app.embeddedui.common;

import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.StringTokenizer;

/**
 * Panel consisting of 4 fields for the parts of an IP address.
 * These fields can be controlled together using the functional
 * methods of this class.
 */
public class SwIPAddress
    extends SwPanel
    implements FocusListener {

	private static final long serialVersionUID = 4344955734595988118L;
	private static final int RANGE_MIN = 0;
    private static final int RANGE_MAX = 255;
    public static final String DEFAULT_IP = "0.0.0.0";

    private SwAnyNumberField txtIP1;
    private SwAnyNumberField txtIP2;
    private SwAnyNumberField txtIP3;
    private SwAnyNumberField txtIP4;


    public SwIPAddress() {
        setLayout(new GridLayout(1,4,1,0));
        txtIP1 = new SwAnyNumberField(3);
        txtIP2 = new SwAnyNumberField(3);
        txtIP3 = new SwAnyNumberField(3);
        txtIP4 = new SwAnyNumberField(3);
        
        // Registering this panel on every field is what lets focusLost correct each octet as the
        // user leaves it.
        txtIP1.addFocusListener(this);
        txtIP2.addFocusListener(this);
        txtIP3.addFocusListener(this);
        txtIP4.addFocusListener(this);
        
        add(txtIP1);
        add(txtIP2);
        add(txtIP3);
        add(txtIP4);

        setIP(DEFAULT_IP);
    }

    public void setIP(String ip) {
        
        // Tokens fill the fields left to right; StringTokenizer skips empty tokens, so "10..5"
        // sets only the first two fields to 10 and 5, a short string leaves later fields
        // unchanged, and tokens past the fourth are ignored.
        StringTokenizer st = new StringTokenizer(ip, ".");
        
        if ( st.hasMoreTokens() ) {
            txtIP1.setText(st.nextToken());
        }
        if ( st.hasMoreTokens() ) {
            txtIP2.setText(st.nextToken());
        }
        if ( st.hasMoreTokens() ) {
            txtIP3.setText(st.nextToken());
        }
        if ( st.hasMoreTokens() ) {
            txtIP4.setText(st.nextToken());
        }
    }
    
    public String getIP() {
        StringBuffer buf = new StringBuffer();
        
        // Empty fields read as 0, as focusLost would fill them; non-numeric text still
        // throws NumberFormatException.
        buf.append(parseOctet(txtIP1.getText()));
        buf.append(".");
        buf.append(parseOctet(txtIP2.getText()));
        buf.append(".");
        buf.append(parseOctet(txtIP3.getText()));
        buf.append(".");
        buf.append(parseOctet(txtIP4.getText()));
        
        return buf.toString();
    }

    /**
     * No range check: "300" comes back as 300, since only focusLost caps values.
     */
    private int parseOctet(String str) {
        if ( str == null || str.length() == 0) {
            return RANGE_MIN;
        }
        return Integer.parseInt(str);
    }
    
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
     // The cast holds for the fields wired in the constructor, which registers this panel only on
     // its four SwAnyNumberField fields.
     SwAnyNumberField field = (SwAnyNumberField)e.getSource();
     String str = field.getText();   
     
     
     if ( str == null || str.length() == 0) {
         field.setText(String.valueOf(RANGE_MIN));
     } else {
         int value = Integer.parseInt(str);
         // Only the upper bound is enforced: 256 becomes 255, while any text of 255 or less is
         // left as typed.
         if ( value > RANGE_MAX ) {
             field.setText(String.valueOf(RANGE_MAX));
         }
     }
    }


    public SwAnyNumberField getIP1() {
        return txtIP1;
    }

    public SwAnyNumberField getIP2() {
        return txtIP2;
    }

    public SwAnyNumberField getIP3() {
        return txtIP3;
    }

    public SwAnyNumberField getIP4() {
        return txtIP4;
    }

    /**
     * @see java.awt.Component#setEnabled(boolean)
     */
    public void setEnabled(boolean yesno) {
        // Enabling is passed to each octet field so the four act as one control.
        txtIP1.setEnabled(yesno);
        txtIP2.setEnabled(yesno);
        txtIP3.setEnabled(yesno);
        txtIP4.setEnabled(yesno);
    }

    public void setClearOnFirstKeystroke(boolean yesno) {
        txtIP1.setClearOnFirstkeyStroke(yesno);
        txtIP2.setClearOnFirstkeyStroke(yesno);
        txtIP3.setClearOnFirstkeyStroke(yesno);
        txtIP4.setClearOnFirstkeyStroke(yesno);
        
    }
}
