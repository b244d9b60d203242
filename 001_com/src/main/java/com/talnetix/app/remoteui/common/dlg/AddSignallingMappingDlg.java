/*
 * Modal form dialog that takes a match expression and its replacement as two text rows. It is laid
 * out with the TalnetixFormDlg helpers in two columns with a 10-pixel border, and the caller reads
 * both strings through the getters after it closes. Nothing here checks or parses either value.
 */
package com.talnetix.app.remoteui.common.dlg;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AddSignallingMappingDlg extends TalnetixFormDlg{

	private static final long serialVersionUID = -4564861929376687666L;
	
	private JTextField matchExpressionFld;
	private JTextField replacementFld;
	
    public AddSignallingMappingDlg(JFrame parent)
    {
        super(parent, true, com.talnetix.app.common.property.Messages.getString("AddSignallingMappingDlg.AddMapping")); //$NON-NLS-1$
        
        JLabel expressionLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("SignallingIDMappingView.MatchExpression")); //$NON-NLS-1$
        JLabel replacementLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("SignallingIDMappingView.Replacement")); //$NON-NLS-1$          
        matchExpressionFld = new JTextField();
        replacementFld = new JTextField();
        
        super.addOKAndCancelButtons();
        super.setColumns(2);

        super.addComponentLine(expressionLbl, matchExpressionFld);
        super.addComponentLine(replacementLbl, replacementFld);
                
        super.addBorder(10, 10, 10, 10);
        super.finishedAddingComponents(false);

        // Widens the finished form by 100 pixels, for example from 300 to 400, to give the text
        // fields room. It must follow finishedAddingComponents to act on the final width.
        super.setSize(super.getWidth() + 100, super.getHeight());
        
    }
    
    public String getMatchExpression(){
        return matchExpressionFld.getText();
    }
    
    public String getReplacement(){
        return replacementFld.getText();
    }
    
    public static void main(String[] args) {
	}
	
}
