/*
 * Shows a code from a new OnceOffPassword and checks the password typed against the password that
 * object gives for that code. On a match it sets correctPassword and closes, so a caller reads
 * isCorrectPassword after the dialog closes. On a mismatch it shows a red message, clears the
 * field and keeps the dialog open for another try. Cancel and the menu key close it with the flag
 * left false.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwFormDialog;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.OnceOffPassword;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dlg to enter once off password.
 */
public class ForgotPasswordDlg extends SwFormDialog implements TRKeyListener {
    
    private static final long serialVersionUID = 7460154545226407140L;
    private JLabel codeFld;
    private JTextField passwordFld;
    private JLabel statusLbl;
    private OnceOffPassword onceOffPassword;
    private TabSequence tabSequence;
    /**
     * Set to true only when the check succeeds; closing any other way leaves it false.
     */
    private boolean correctPassword = false;
    
    public ForgotPasswordDlg(JDialog owner) {
        super(owner, Messages.getTitleString("ForgotPasswordDlg.ForgotPassword"));		//$NON-NLS-1$
        
        this.onceOffPassword = new OnceOffPassword();
        
        //code
        JLabel lblCode = LabelGenerator.createJHeading(Messages.getString("ForgotPasswordDlg.code"));		//$NON-NLS-1$
        lblCode.setFocusable(false);
        // The code shown here is read back from this label when OK is pressed, so the check always
        // uses the displayed code.
        this.codeFld = new JLabel(onceOffPassword.getCurrentKey());
        
        //password
        JLabel lblPassword = LabelGenerator.createJHeading(Messages.getString("ForgotPasswordDlg.Password"));
        lblPassword.setFocusable(false);
        this.passwordFld = new JTextField(6);
        
        //Status
        this.statusLbl = new JLabel(" ");		//$NON-NLS-1$
        statusLbl.setForeground(Color.RED);
        
        //Add to dialog
        setColumns(2);
        addComponentLine(lblCode, codeFld);
        addComponentLine(lblPassword, passwordFld);
        // An empty label fills the left column so the status text sits under the password field.
        addComponentLine(new JLabel(""), statusLbl); //$NON-NLS-1$
        
        //OK and cancel
        addOKAndCancelButtons();
        finishedAddingComponents();
        // Shrinks the packed height by 20 pixels after the components are laid out.
        setSize(getWidth(), getHeight()-20);
        
        //Set focus to first field
        addNavigateListener(this);
        // Only the password field and the two buttons take focus; the code label is skipped.
        this.tabSequence = new TabSequence();
        tabSequence.add(passwordFld);
        tabSequence.add(okButton);
        tabSequence.add(cancelButton);
        passwordFld.requestFocusInWindow();
    }
    
    /**
     * Put focus on first field
     */
    protected void setDefaultFocus() {
        passwordFld.requestFocus();
    }
    
    /**
     * @return true if password entered is correct
     */
    public boolean isCorrectPassword() {
        return this.correctPassword;
    }
    
    /**
     * On key pressed
     * @param ne
     */
    public void trKeyPressed(TRKeyEvent ne) {
        if (ne.isSelectKey()) {
            if (okButton.hasFocus()) {
                String realPassword = onceOffPassword.getPassword(codeFld.getText());
                // String.equals makes this an exact, case-sensitive match of the whole text.
                if (realPassword.equals(passwordFld.getText())) {
                    this.correctPassword = true;
                    dispose();
                }
                else {
                    statusLbl.setText(Messages.getString("ForgotPasswordDlg.Incorrect"));	//$NON-NLS-1$
                    // Clears the wrong entry and returns focus to it so the user can retry at
                    // once.
                    passwordFld.setText("");	//$NON-NLS-1$
                    passwordFld.requestFocusInWindow();
                }
            }
            else if (cancelButton.hasFocus()) {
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
            // Unlike the select key, the menu key closes the dialog at once without checking
            // anything.
            dispose();
        }
    }
}
