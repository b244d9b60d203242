/*
 * Shows a confirmation dialog with a heading, a wrapped read-only message, and OK and Cancel
 * buttons, and records which button was chosen. Callers set the heading, message, button labels,
 * button visibility and hourglass icon before showing it, and read isOK or isCancel afterwards.
 * trKeyPressed sets the choice field and disposes the dialog only when select is pressed on a
 * visible, focused button. Because choice starts as CANCEL, a dialog closed any other way, or
 * through onSessionTimout, reports cancel. Whether focus starts on OK or Cancel depends on
 * focusOnCancel and on which buttons are visible.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.CursorHandler;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * 
 *	Multi-line message dialog with OK and Cancel buttons
 *    
 */
public class LongMessageOKCancelDlg extends SwDlg implements TRKeyListener {

    private static final long serialVersionUID = -2436838449583859090L;

    private static final int OK = 1;
    private static final int CANCEL = 2;
    /**
     * The icon is loaded from a relative file path, so it resolves against the process working
     * directory.
     */
    private ImageIcon hourGlass = new ImageIcon("images" + File.separator + "hourGlass.gif"); //$NON-NLS-1$ //$NON-NLS-2$

    private JLabel lblHeading;
    private JTextPane txtField;
    private SwButton btnOk;
    private SwButton btnCancel;
    private TabSequence tabSequence;
    /**
     * Starts as CANCEL, so isCancel is true until OK is actually selected.
     */
    private int choice = CANCEL; 
    /**
     * This value is returned to the caller from onSessionTimout; this class does not dispose the
     * dialog on timeout itself.
     */
    private boolean disposeOnTimeout = true;
    private boolean focusOnCancel;

    public LongMessageOKCancelDlg(Frame owner, boolean disposeOnTimeout) {
        super(owner, Messages.getTitleString("MessageOKCancelDlg.Message_3")); //$NON-NLS-1$
        this.disposeOnTimeout = disposeOnTimeout;
        focusOnCancel = false;
        init();
    }

    public LongMessageOKCancelDlg(SwDlg owner, boolean disposeOnTimeout) {
        super(owner, Messages.getTitleString("MessageOKCancelDlg.Message_3")); //$NON-NLS-1$
        this.disposeOnTimeout = disposeOnTimeout;
        focusOnCancel = false;
        init();
    }

    /**
     * init 
     */
    private void init() {
        setSize(420, 160);
        lblHeading = LabelGenerator.createJHeading("");  //$NON-NLS-1$
        lblHeading.setFocusable(false);
        
        // A non-focusable, non-editable text pane is used instead of a label so the message wraps
        // over several lines. Its background matches the dialog, so it reads as plain text.
        txtField = new JTextPane();
        txtField.setFocusable(false);
        txtField.setEditable(false);
        txtField.setFont(LabelGenerator.VALUE);
        txtField.setBackground(getBackground());
        SimpleAttributeSet set = new SimpleAttributeSet();
        // For right-to-left languages, both the heading and the paragraph are right-aligned, and
        // the pane keeps the VALUE font. Otherwise, text is left-aligned and set to Dialog at 14
        // points.
        if(LanguageBundle.getInstance().isRightToLeft()) {
            lblHeading.setHorizontalAlignment(SwingConstants.RIGHT);
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_RIGHT);
        }
        else {
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontFamily(set, "Dialog"); //$NON-NLS-1$
            StyleConstants.setFontSize(set, 14);
        }
        // Passing true replaces the paragraph's existing attributes instead of merging with them.
        txtField.setParagraphAttributes(set, true);
        
        SwPanel infoPanel = new SwPanel();
        infoPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        // The heading goes in row 0 and the message in row 1. Both span the full width and stretch
        // horizontally, with the message inset 20 pixels on the sides and bottom.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 15, 10, 15);
        infoPanel.add(lblHeading, c);
        
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER; 
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 20, 20, 20);
        infoPanel.add(txtField, c);
        
        btnOk = new SwButton(Messages.getString("MessageOKCancelDlg.OK_7")); //$NON-NLS-1$
        btnOk.setPreferredSize(new Dimension(100, 25));
        btnOk.setOkButton(true);
        
        btnCancel = new SwButton(Messages.getString("MessageOKCancelDlg.Cancel_8")); //$NON-NLS-1$
        btnCancel.setPreferredSize(new Dimension(100, 25));
        btnCancel.setCancelButton(true);
        
        SwPanel buttonPanel = new SwPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addNavigateListener(this);
        
        tabSequence = new TabSequence();
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);
    }
    
    protected void setDefaultFocus() {
        // With focusOnCancel set, only Cancel is tried, so if Cancel is hidden no button is given
        // focus. Otherwise, OK is preferred and Cancel is used only when OK is hidden. The text
        // cursor is hidden on the message pane in either case.
        if (focusOnCancel) {
            if (btnCancel.isVisible()) {
                btnCancel.requestFocus();
            }
        }
        else {
            if (btnOk.isVisible()) {
                btnOk.requestFocus();
            }
            else if (btnCancel.isVisible()) {
                btnCancel.requestFocus();
            }
        }
        CursorHandler.getInstance().hideCursor(txtField);
    }

    /**
     * on session timeout the choice becomes cancel
     * @return true if the dialog is to be disposed
     */
    public boolean onSessionTimout() {
        // A timeout is treated as a cancel, so callers that check isOK after a timeout see false.
        choice = CANCEL;
        return disposeOnTimeout;
    }

    /**
     * set the heading text
     * @param heading
     */
    public void setHeading(String heading) {
        lblHeading.setText(heading);
    }
    
    /**
     * set the message text
     * @param text
     */
    public void setMessage(String text) {
        txtField.setText(text);
    }
    
    /**
     * set the ok button text
     * @param label
     */
    public void setOkBtnLabel(String label) {
        btnOk.setText(label);
    }
    
    /**
     * set the cancel button text
     * @param label
     */
    public void setCancelBtnLabel(String label) {
        btnCancel.setText(label);
    }

    /**
     * @return true if the cancel button was clicked
     */
    public boolean isCancel() {
        return choice == CANCEL;
    }

    /**
     * @return true if the OK button was clicked
     */
    public boolean isOK() {
        return choice == OK;
    }

    /**
     * shows or hides the warning hour glass
     * @param show
     */
    public void showHourGlass(boolean show) {
        if (show) {
            lblHeading.setIcon(hourGlass);
        }
        else {
            lblHeading.setIcon(null);
        }
    }
    
    /**
     * show or hide the ok button
     * @param show
     */
    public void showOkButton(boolean show) {
        btnOk.setVisible(show);
        // Showing OK also pulls focus to it; hiding OK leaves focus where it is.
        if (show) {
            btnOk.requestFocusInWindow();
        }
    }
    
    /**
     * show or hide the cancel button
     * @param show
     */
    public void showCancelButton(boolean show) {
        btnCancel.setVisible(show);

        // Focus is moved to Cancel only when OK is hidden, so callers should hide OK before
        // calling this method.
        if (!btnOk.isVisible()) {
            btnCancel.requestFocusInWindow();
        }
    }

    /**
     * call this method if you want to default to the cancel button
     */
    public void setFocusOnCancel() {
        // This flag is read only in setDefaultFocus, so it must be set before the dialog takes its
        // default focus.
        focusOnCancel = true;
    }

    /* (non-Javadoc)
     * @see com.talnetix.app.embeddedui.common.event.TRKeyListener
     * #trKeyPressed(com.talnetix.app.embeddedui.common.event.TRKeyEvent)
     */
    public void trKeyPressed(TRKeyEvent ne) {
        if (ne.isSelectKey()) {
            // The visibility checks mean a hidden button can never set the choice. Select pressed
            // with neither button focused does nothing and leaves the dialog open.
            if (btnOk.isVisible() && btnOk.hasFocus()) {
                choice = OK;
                dispose();
            }
            else if (btnCancel.isVisible() && btnCancel.hasFocus()) {
                choice = CANCEL;
                dispose();
            }
        }
        else if (ne.isUpKey()) {
            tabSequence.tabUp();
        }
        else if (ne.isDownKey()) {
            tabSequence.tabDown();
        }
    }
}
