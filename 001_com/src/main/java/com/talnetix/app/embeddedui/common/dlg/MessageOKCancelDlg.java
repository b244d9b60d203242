/*
 * Shows a heading and a wrapped message with OK and Cancel buttons, and records which button the
 * user selected with the device select key. Both constructors create empty labels and call init,
 * which builds the layout, the buttons and a two-button tab order. Callers fill the text with
 * setHeading and setMessage and may hide a button or start focus on Cancel. After the dialog
 * closes, isOK and isCancel report the choice, which stays CANCEL unless OK was selected.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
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

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * A dialog that displays a message and OK/Cancel buttons.
 */
public class MessageOKCancelDlg extends SwDlg implements TRKeyListener
{
    /** Version ID for serialization */
	private static final long serialVersionUID = 1820793686073035505L;
	
	
	/**
	 * Choice codes compared by isOK and isCancel; in this code only the fact that they differ
	 * matters.
	 */
	private static final int OK = 0;
	private static final int CANCEL = 2;
	
	
	private JLabel lblHeading;
	private JTextArea lblMessage;
	
	private SwButton btnOk;
    private SwButton btnCancel;
	
	/**
	 * Starts as CANCEL, so a dialog closed without selecting OK, or ended by a session timeout,
	 * reports cancel.
	 */
	private int choice = CANCEL;
	
	private TabSequence tabSequence;
	
	/**
	 * Read by setDefaultFocus, so setFocusOnCancel must be called before the dialog is shown to
	 * take effect.
	 */
	private boolean focusOnCancel = false;
	
	
	/**
     * Constructor.
     * 
     * @param dlg SwDlg
     */
    public MessageOKCancelDlg(SwDlg dlg)
    {
        // The heading and message start empty and are filled later through setHeading and
        // setMessage.
        super(dlg, Messages.getTitleString("MessageOKCancelDlg.Message_3")); //$NON-NLS-1$
        
        lblHeading = LabelGenerator.createJHeading(""); //$NON-NLS-1$
        lblMessage = LabelGenerator.createJTextArea("", getBackground()); //$NON-NLS-1$

        init();
    }
    
    /**
     * Constructor.
     * 
     * @param frame Frame
     */
    public MessageOKCancelDlg(Frame frame)
    {
        super(frame, Messages.getTitleString("MessageOKCancelDlg.Message_3")); //$NON-NLS-1$
        
        lblHeading = LabelGenerator.createJHeading(""); //$NON-NLS-1$
        lblMessage = LabelGenerator.createJTextArea("", getBackground()); //$NON-NLS-1$
        
        init();
    }
    
    
    private void init()
    {
        setSize(420, 145);

        
        // For right-to-left languages the heading is right-aligned; the message area is left as it
        // is.
        if (LanguageBundle.getInstance().isRightToLeft())
            lblHeading.setHorizontalAlignment(JLabel.RIGHT);
        
        // Wrapping keeps long messages inside the fixed 420-pixel dialog width.
        lblMessage.setLineWrap(true);      

        // Neither label takes focus, so up and down navigation moves only between the buttons.
        lblHeading.setFocusable(false);
        lblMessage.setFocusable(false);
        
        SwPanel infoPanel = new SwPanel();
        infoPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(20, 15, 10, 15);
        infoPanel.add(lblHeading, c);

        // The constraints object is reused, so the weightx of 1 set for the heading row also
        // applies to the message row.
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 20, 20, 20);
        infoPanel.add(lblMessage, c);

        
        btnOk = new SwButton(Messages.getString("MessageOKCancelDlg.OK_7")); //$NON-NLS-1$
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);        
        
        btnCancel = new SwButton(Messages.getString("MessageOKCancelDlg.Cancel_8")); //$NON-NLS-1$
        btnCancel.setPreferredSize(new Dimension(90, 25));
        btnCancel.setCancelButton(true);
        
        SwPanel buttonPanel = new SwPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);  
         
        getContentPane().setLayout(new BorderLayout());
        
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // Routes device key events to trKeyPressed.
        addNavigateListener(this);
        
        // Up and down cycle between OK and Cancel only.
        tabSequence = new TabSequence();
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);
    }
    
    
    /**
     * Sets the available control that should get focus
     * when dialog is displayed.
     */
    protected void setDefaultFocus()
    {
        if (focusOnCancel)
            btnCancel.requestFocus();
        else
            btnOk.requestFocus();
    }
    
    
    /**
     * Handles navigation key events
     * 
     * @param ne TRKeyEvent
     */
    public void trKeyPressed(TRKeyEvent ne)
    {
        // If neither button has focus, select still closes the dialog and the choice keeps its
        // earlier value, which is CANCEL by default.
        if (ne.isSelectKey())
        {
            if (btnOk.hasFocus())
                choice = OK;
            else if (btnCancel.hasFocus())
                choice = CANCEL;            
            
            dispose();
        }
        else if (ne.isUpKey())
        {
            tabSequence.tabUp();
        }
        else if (ne.isDownKey())
        {
            tabSequence.tabDown();
        }
    }
    
    /**
     * Sets the heading of the dialog
     * 
     * @param heading String
     */
    public void setHeading(String heading)
    {
        lblHeading.setText(heading);
    }
    
    /**
     * Sets the message of the dialog
     * 
     * @param message String
     */
    public void setMessage(String message)
    {
        lblMessage.setText(message);
    }
    
    /**
     * Returns true if cancel pressed, false otherwise
     * 
     * @return boolean
     */
    public boolean isCancel()
    {
        return choice == CANCEL;
    }
    
    /**
     * Returns true if ok pressed, false otherwise
     * 
     * @return boolean
     */
    public boolean isOK()
    {
        return choice == OK;
    }
    
    
    /**
     * Shows ok button
     * 
     * @param show boolean
     */
    public void showOkButton(boolean show)
    {
        btnOk.setVisible(show);
    }
    
    
    /**
     * Shows cancel button
     * 
     * @param show boolean
     */
    public void showCancelButton(boolean show)
    {
        btnCancel.setVisible(show);
    }
    
    
    /**
     * Sets the initial focus on cancel
     */
    public void setFocusOnCancel()
    {
        focusOnCancel = true;
    }


    /**
     * Called when session timeout occurs
     * 
     * @return result boolean
     */
	public boolean onSessionTimout() 
	{
		// Forcing CANCEL makes isCancel true after a timeout, even if OK had been selected before.
		choice = CANCEL;
		
		return true;
	}
}
