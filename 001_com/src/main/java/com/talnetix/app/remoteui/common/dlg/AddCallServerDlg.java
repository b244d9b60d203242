/*
 * Modal form dialog that asks for one IP address. The TalnetixFormDlg helpers add the OK and
 * Cancel buttons and one label-and-IPFields row in two columns, then finish the layout. After the
 * dialog closes, the caller reads the entry through getIPAddress.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.remoteui.common.IPFields;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class AddCallServerDlg extends TalnetixFormDlg{


	private static final long serialVersionUID = -358911125168403225L;

	private IPFields ipAddressFld;
	
    public AddCallServerDlg(JFrame parent)
    {
        super(parent, true, com.talnetix.app.common.property.Messages.getString("AddCallServerDlg.AddCallServer")); //$NON-NLS-1$
        
        JLabel ipAddressLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("AddCallServerDlg.ipAddress")); //$NON-NLS-1$
        ipAddressFld = new IPFields();
        ipAddressFld.setPreferredSize(new Dimension(175,20));
            
        super.addOKAndCancelButtons();
        
        super.addComponentLine(ipAddressLbl, ipAddressFld);
        super.setColumns(2);
        super.finishedAddingComponents(false);
    }
    
    /**
     * Delegates to the IPFields component; nothing in this class checks the address.
     */
    public String getIPAddress(){
    	return ipAddressFld.getAddress();
    }
    
}
