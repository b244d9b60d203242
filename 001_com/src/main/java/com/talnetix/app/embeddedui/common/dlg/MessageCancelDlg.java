package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwDlg;

import java.awt.Frame;

/**
 * A dialog that displays a message and a cancel button.
 */
public class MessageCancelDlg extends MessageOkDlg
{
    /**
     * This reuses the single-button message dialog and relabels its only button as Cancel. Closing
     * it still goes through the inherited select handling, which simply disposes the dialog.
     */
    private static final long serialVersionUID = 8277619135856080911L;
    
    /**
     * Constructor.
     * 
     * @param dlg SwDlg
     */
    public MessageCancelDlg(SwDlg dlg)
    {
        super(dlg);
        
        // This must follow super() because btnOk is created in the parent's init.
        btnOk.setText(Messages.getString("MessageCancelDlg.Cancel_1")); //$NON-NLS-1$
    }
    
    /**
     * Constructor.
     * 
     * @param dlg SwDlg
     * @param heading String
     * @param message String
     */
    public MessageCancelDlg(SwDlg dlg, String heading, String message)
    {
        super(dlg, heading, message);
        
        btnOk.setText(Messages.getString("MessageCancelDlg.Cancel_1")); //$NON-NLS-1$
    }
    
    /**
     * Constructor.
     * 
     * @param frame Frame
     */
    public MessageCancelDlg(Frame frame)
    {
        super(frame);
        
        btnOk.setText(Messages.getString("MessageCancelDlg.Cancel_1")); //$NON-NLS-1$
    }
    
    /**
     * Constructor.
     * 
     * @param frame Frame
     * @param heading String
     * @param message String
     */
    public MessageCancelDlg(Frame frame, String heading, String message)
    {
        super(frame, heading, message);
        
        btnOk.setText(Messages.getString("MessageCancelDlg.Cancel_1")); //$NON-NLS-1$
    }
}
