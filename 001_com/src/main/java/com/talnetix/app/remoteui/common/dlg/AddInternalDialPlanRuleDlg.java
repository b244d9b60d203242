/*
 * Modal form dialog that takes one internal dial-plan rule as text. It is laid out with the
 * TalnetixFormDlg helpers in two columns with a 10-pixel border, and the caller reads the rule
 * through getInternalRule after it closes.
 */
package com.talnetix.app.remoteui.common.dlg;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AddInternalDialPlanRuleDlg extends TalnetixFormDlg{

	private static final long serialVersionUID = -4564861929376687666L;
	
	private JTextField internalRuleFld;
	private JTextField replacementFld;
	
    public AddInternalDialPlanRuleDlg(JFrame parent)
    {
        super(parent, true, com.talnetix.app.common.property.Messages.getString("AddInternalDialPlanRuleDlg.AddInternalDialPlanRule")); //$NON-NLS-1$
        
        JLabel internalRuleLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("AddInternalDialPlanRuleDlg.InternalDialPlanRule")); //$NON-NLS-1$
        internalRuleFld = new JTextField();
        replacementFld = new JTextField();
        
        super.addOKAndCancelButtons();
        super.setColumns(2);

        super.addComponentLine(internalRuleLbl, internalRuleFld);
                
        super.addBorder(10, 10, 10, 10);
        super.finishedAddingComponents(false);

        // Runs after finishedAddingComponents so that the extra 50 pixels are added to the
        // finished width; a 300-pixel-wide form would become 350.
        super.setSize(super.getWidth() + 50, super.getHeight());
        
    }
    
    public String getInternalRule(){
        return internalRuleFld.getText();
    }
    
}
