/*
 * Lays out a login form with user-name and password fields, Login and Cancel buttons, and a red
 * message line. It exposes the entered values and a message setter to its owner. The owner
 * registers a single listener for both buttons through addActionListener, and focus entering
 * either field clears the message.
 */
package com.talnetix.app.remoteui;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/*****************************************************************************
 * <p>
 * The standard login panel
 * <p>
 ****************************************************************************/

public class TRLanLoginPanel
    extends JPanel
    implements FocusListener{

    /** Holds value of property userName */
    private JTextField txtUserName = new JTextField();

    /** Holds value of property password */
    private JPasswordField txtPassword = new JPasswordField();

    /** Holds value of property message */
    private JLabel lblMessage;

    /**
     * Protected so that subclasses can reach the buttons, for instance to tell which one fired the
     * shared listener.
     */
    protected JButton btnLogin;
    protected JButton btnCancel;

    /**
     * A single space rather than an empty string keeps the label at its text height, so clearing
     * the message does not shift the fields.
     */
    private static final String BLANK_MESSAGE = " ";

    public TRLanLoginPanel() {
        btnLogin = new JButton(Messages.getString("TRLanLoginPanel.Login_2"));
        btnCancel = new JButton(Messages.getString("TRLanLoginPanel.Cancel_3"));

        lblMessage = new JLabel(BLANK_MESSAGE);
        lblMessage.setForeground(Color.red);
        // Font style 1 is bold, at 16 points.
        lblMessage.setFont(new java.awt.Font("Dialog", 1, 16));
        lblMessage.setAlignmentX(0.5f);

        // The panel listens to both fields so that focusGained can clear any earlier error
        // message.
        txtUserName.addFocusListener(this);
        txtPassword.addFocusListener(this);

        // Both fields start filled with text from the message bundle.
        txtUserName.setText(Messages.getString("TRLanLoginPanel.talnetix_5"));
        txtPassword.setText(Messages.getString("TRLanLoginPanel.talnetix_6"));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2,2));
        fieldsPanel.add(new JLabel(Messages.getString("TRLanLoginPanel.User_Name__7")));
        fieldsPanel.add(txtUserName);
        fieldsPanel.add(new JLabel(Messages.getString("TRLanLoginPanel.Password__8")));
        fieldsPanel.add(txtPassword);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnLogin);
        buttonPanel.add(btnCancel);

        JPanel messagePanel = new JPanel();
        // The empty border pushes the form 180 pixels down and 200 pixels in from each side.
        messagePanel.setBorder(BorderFactory.createEmptyBorder(180, 200, 0, 200));
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(lblMessage, BorderLayout.NORTH);
        messagePanel.add(fieldsPanel, BorderLayout.CENTER);
        messagePanel.add(buttonPanel, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        // Placing the form in NORTH keeps it at its preferred height instead of stretching it over
        // the whole panel.
        add(messagePanel, BorderLayout.NORTH);

    }
    /** Getter for property userName.
     * @return Value of property userName.
     */
    public String getUserName() {
        return txtUserName.getText();
    }

    /** Getter for property password.
     * @return Value of property password.
     */
    public String getPassword() {
        // Builds a String from the field's char array on every call.
        return new String(txtPassword.getPassword());
    }

    /**
     * Invoked when a component gains the keyboard focus.
     */
    public void focusGained(FocusEvent fe) {
        lblMessage.setText(BLANK_MESSAGE);
    }

    /**
     * Invoked when a component loses the keyboard focus.
     */
    public void focusLost(FocusEvent fe) {
    }

    /**
     * Action listener for buttons
     */
    public void addActionListener(ActionListener listener){
        // The same listener is attached to both buttons, so it receives the Login and Cancel
        // clicks alike.
        btnLogin.addActionListener(listener);
        btnCancel.addActionListener(listener);
    }


    public void setMessage(String msg) {
        lblMessage.setText(msg);
    }

}
