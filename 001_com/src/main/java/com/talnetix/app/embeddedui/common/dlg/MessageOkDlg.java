package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;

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
 * A dialog that displays a message and a ok button.
 */
public class MessageOkDlg extends SwDlg implements TRKeyListener
{
    /** Version ID for serialization */
	private static final long serialVersionUID = 2916733459799076866L;
	
	private JLabel lblHeading;
	private JTextArea lblMessage;
	
    /**
     * This is protected so subclasses can relabel it. It is assigned in init, so it is null until
     * a constructor has run.
     */
    protected SwButton btnOk;
	
    
    /**
     * Constructor.
     * 
     * @param dlg SwDlg
     */
    public MessageOkDlg(SwDlg dlg)
    {
        super(dlg, Messages.getTitleString("MessageOkDlg.Message_1")); //$NON-NLS-1$
        
        lblHeading = LabelGenerator.createJHeading(""); //$NON-NLS-1$
        lblMessage = LabelGenerator.createJTextArea("", getBackground()); //$NON-NLS-1$

        init();
    }
    
    /**
     * Constructor.
     * 
     * @param dlg SwDlg
     * @param heading String
     * @param message String
     */
    public MessageOkDlg(SwDlg dlg, String heading, String message)
    {
        super(dlg, Messages.getTitleString("MessageOkDlg.Message_1")); //$NON-NLS-1$
        
        lblHeading = LabelGenerator.createJHeading(heading);
        lblMessage = LabelGenerator.createJTextArea(message, getBackground());

        init();
    }
    
    /**
     * Constructor.
     * 
     * @param frame Frame
     */
    public MessageOkDlg(Frame frame)
    {
        super(frame, Messages.getTitleString("MessageOkDlg.Message_1")); //$NON-NLS-1$
        
        lblHeading = LabelGenerator.createJHeading(""); //$NON-NLS-1$
        lblMessage = LabelGenerator.createJTextArea("", getBackground()); //$NON-NLS-1$
        
        init();
    }
    
    /**
     * Constructor.
     * 
     * @param frame Frame
     * @param heading String
     * @param message String
     */
    public MessageOkDlg(Frame frame, String heading, String message)
    {
        super(frame, Messages.getTitleString("MessageOkDlg.Message_1")); //$NON-NLS-1$
        
        lblHeading = LabelGenerator.createJHeading(heading);
        lblMessage = LabelGenerator.createJTextArea(message, getBackground());
        
        init();
    }
    
    
    /**
     * Method used by the constructors to initialize the dialog.
     */
    private void init()
    {
        setSize(420, 145);

        // For right-to-left languages the heading is aligned right. The message area keeps its
        // default alignment.
        if (LanguageBundle.getInstance().isRightToLeft())
            lblHeading.setHorizontalAlignment(JLabel.RIGHT);
        
        // Line wrap lets long messages fit the fixed 420-pixel width instead of being cut off.
        lblMessage.setLineWrap(true);      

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

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 20, 20, 20);
        infoPanel.add(lblMessage, c);

        btnOk = new SwButton(Messages.getString("MessageOkDlg.Ok_5")); //$NON-NLS-1$
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);        

        SwPanel buttonPanel = new SwPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(btnOk);
         
        getContentPane().setLayout(new BorderLayout());
        
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);  
        
        // The only button has no tab sequence, so focus is placed by setDefaultFocus.
        addNavigateListener(this);
    }
    
    
    /**
     * Sets the available control that should get focus
     * when dialog is displayed.
     */
    protected void setDefaultFocus()
    {
        btnOk.requestFocus();
    }
    
    
    /**
     * Handles navigation key events
     * 
     * @param ne TRKeyEvent
     */
    public void trKeyPressed(TRKeyEvent ne)
    {
        // The select key always closes the dialog and records no result, so any key that counts as
        // select dismisses it.
        if (ne.isSelectKey())
            dispose();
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
}
