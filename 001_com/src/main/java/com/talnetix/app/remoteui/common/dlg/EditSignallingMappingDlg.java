/*
 * Shows a modal two-field form for editing a signalling mapping's match expression and replacement
 * text, prefilled from the constructor's arguments. After the dialog closes, callers read the
 * edited strings back through the two getters.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EditSignallingMappingDlg extends TalnetixFormDlg {
	private static final long serialVersionUID = -4564861929376687666L;
	
	private JTextField matchExpressionFld;
	private JTextField replacementFld;
	
	public EditSignallingMappingDlg(JFrame owner, String expression, String replacement) {
		super(owner, true, Messages.getString("EditSignallingMappingDlg.EditMapping")); //$NON-NLS-1$
		
		JLabel expressionLbl   = new JLabel(Messages.getString("SignallingIDMappingView.MatchExpression")); //$NON-NLS-1$
		JLabel replacementLbl  = new JLabel(Messages.getString("SignallingIDMappingView.Replacement")); //$NON-NLS-1$
		matchExpressionFld  = new JTextField(expression);
		replacementFld = new JTextField(replacement);
		
		// Add buttons:
		super.addOKAndCancelButtons();
		
		// Add form stuff:
		super.setColumns(2);
		super.addComponentLine(expressionLbl, matchExpressionFld);
		super.addComponentLine(replacementLbl, replacementFld);
		
		// Add border:
		super.addBorder(10, 10, 10, 10);
		
		// Done:
		super.finishedAddingComponents(false);
		
		//	Neaten size up a bit
		super.setSize(super.getWidth() + 100, super.getHeight());
	}

	/**
	 * Returns the Match Expression.
	 * 
	 * @return the matchExpression.
	 */
	public String getMatchExpression()
	{
		// Returns the text exactly as typed, with no trimming or validation, so a blank or
		// malformed expression reaches the caller unchanged.
		return matchExpressionFld.getText();
	}

	/**
	 * Returns the Replacement.
	 * 
	 * @return the replacement.
	 */
	public String getReplacement()
	{
		// Like getMatchExpression, this applies no trimming or checks.
		return replacementFld.getText();
	}

}
