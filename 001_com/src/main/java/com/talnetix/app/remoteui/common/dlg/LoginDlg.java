/*
 * A modal login dialog that collects a user name and password; the caller reads them back after
 * the dialog hides. The constructor builds the form through createLoginPanel, which creates the
 * fields and the message label before the user name is prefilled. Caret events on both fields keep
 * OK enabled only while both fields hold text, and actionPerformed checks them again before
 * hiding. Exit ends the whole JVM, and setMessage and clearPassword let the caller show an error
 * and blank the password.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class LoginDlg extends TalnetixDlg implements ActionListener, CaretListener {

    private JLabel lblMessage;
    private JTextField txtUserName;
    private JPasswordField txtPassword;
    private JButton btnOk;
    private JButton btnCancel;

    public LoginDlg(JFrame rootFrame, String lastUser) {
        super(rootFrame, true);

        // createLoginPanel creates txtUserName, txtPassword and lblMessage, so it has to run
        // before the prefill at the end of the constructor.
        JTabbedPane tab = new JTabbedPane();
        tab.addTab(Messages.getString("LoginDlg.Login_1"), //$NON-NLS-1$
                createLoginPanel());

        tab.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        JPanel pHeading = PanelFactory
                .getLabelPanel(
                        "users.gif", Messages.getString("LoginDlg.Login_3"), //$NON-NLS-1$ //$NON-NLS-2$
                        Messages.getString("LoginDlg.Please_provide_username_and_password_to_access_application._4")); //$NON-NLS-1$

        btnOk = new JButton(Messages.getString("LoginDlg.Login_5")); //$NON-NLS-1$
        btnCancel = new JButton(Messages.getString("LoginDlg.Exit_6")); //$NON-NLS-1$
        btnCancel.addActionListener(this);
        btnOk.addActionListener(this);
        // Starts disabled; caretUpdate enables it once both fields hold text.
        btnOk.setEnabled(false);

        btnOk.setDefaultCapable(true);
        JPanel jpnButtons = new JPanel();
        jpnButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jpnButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        jpnButtons.add(btnOk);
        jpnButtons.add(btnCancel);

        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        p.setLayout(new BorderLayout());
        p.add(pHeading, BorderLayout.NORTH);
        p.add(tab, BorderLayout.CENTER);
        p.add(jpnButtons, BorderLayout.SOUTH);

        setTitle(Messages.getString("LoginDlg.User_Login_7")); //$NON-NLS-1$
        getContentPane().add(p);

        setSize(400, 480);
        setLocation(150, 150);
        setResizable(false);
        setModal(true);

        // Enter in the dialog triggers OK, which still goes through the checks in actionPerformed.
        getRootPane().setDefaultButton(btnOk);

        // A null or empty lastUser leaves the field blank, and onOpen then focuses the user name
        // instead of the password.
        txtUserName.setText(lastUser);
    }

    /**
     * OK checks both fields again because the button's enabled state only follows caret events; an
     * empty user name also wipes the password. Hiding the dialog returns control to whoever made
     * it visible.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOk) { // Ok button
            if (txtUserName.getText().length() == 0) {
                txtPassword.setText(""); //$NON-NLS-1$
                lblMessage.setText(Messages.getString("LoginDlg.Must_provide_a_user_name._9")); //$NON-NLS-1$
                return;
            }
            if (txtPassword.getPassword().length == 0) {
                lblMessage.setText(Messages.getString("LoginDlg.Must_provide_a_password._10")); //$NON-NLS-1$
                return;
            }
            setVisible(false);
        } else if (e.getSource() == btnCancel) {
            // close app when clicking exit
            System.exit(0);
        }
    }

    /*
     * auto-select password field if user name already supplied
     */
    protected void onOpen() {
        if (txtUserName.getText().length() != 0) {
            txtPassword.requestFocusInWindow();
        } else {
            txtUserName.requestFocusInWindow();
        }
    }

    /**
     * Recomputes OK's enabled state from both fields after any caret move in either of them.
     */
    public void caretUpdate(CaretEvent e) {
        if (e.getSource() == txtUserName || e.getSource() == txtPassword) {
            if (txtUserName.getText().length() > 0
                    && txtPassword.getPassword().length > 0) {
                btnOk.setEnabled(true);
            } else {
                btnOk.setEnabled(false);
            }
        }
    }

    /**
     * Builds the form, creates the message label and both fields, and registers this dialog as
     * their caret listener. The form sits at NORTH of the wrapper so it keeps its preferred height
     * instead of stretching.
     */
    private JPanel createLoginPanel() {
        lblMessage = new JLabel();
        lblMessage.setForeground(Color.red);
        txtUserName = new JTextField();
        txtPassword = new JPasswordField();
        txtUserName.addCaretListener(this);
        txtPassword.addCaretListener(this);

        FormPanel p = new FormPanel();
        p.addComponentLine(new JLabel(Messages.getString("TRLanLoginPanel.User_Name__7")), //$NON-NLS-1$
                txtUserName);
        p.addComponentLine(new JLabel(Messages.getString("LoginDlg.Password___12")), //$NON-NLS-1$
                txtPassword);
        p.addComponentLine(new JLabel(""), lblMessage); //$NON-NLS-1$
        p.finishedAddingComponents(true);

        p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

        JPanel p2 = new JPanel();
        p2.setLayout(new BorderLayout());
        p2.add(p, BorderLayout.NORTH);

        return p2;
    }

    public void setMessage(String msg) {
        lblMessage.setText(msg);
    }

    public String getUserName() {
        return txtUserName.getText();
    }

    public String getPassword() {
        // Copies the char array into a String; the field keeps its content until clearPassword.
        return new String(txtPassword.getPassword());
    }

    public void clearPassword() {
        txtPassword.setCaretPosition(0);
        txtPassword.setText(null);
    }
}
