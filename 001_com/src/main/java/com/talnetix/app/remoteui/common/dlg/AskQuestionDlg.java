/*
 * Builds a modal, fixed-size 400 x 280 dialog with a header panel from PanelFactory, a labelled
 * text field and OK and Cancel buttons. It exposes one shared instance that is created when the
 * class loads. Both buttons go to the same handler, which only hides that shared instance. The
 * text field is not kept in a field, so this class never reads or returns what is typed.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AskQuestionDlg extends TalnetixDlg implements ActionListener {
	
	/**
	 * Built during class initialisation. The constructor is public, so callers can still make
	 * other instances, and those share the same button handler.
	 */
	private static AskQuestionDlg dlg = new AskQuestionDlg();
	
	
	public static AskQuestionDlg getInstance() {
		return dlg;
	}	
	
	private JButton btnOk = new JButton(Messages.getString("AskQuestionDlg.OK_1")); //$NON-NLS-1$
	private JButton btnCancel = new JButton(Messages.getString("AskQuestionDlg.Cancel_2")); //$NON-NLS-1$
	
	public AskQuestionDlg() {
		
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		
		JPanel pTitle = PanelFactory.getLabelPanel("cddrv.gif", Messages.getString("AskQuestionDlg.Remove_TR_4"),  //$NON-NLS-1$//$NON-NLS-2$
				Messages.getString("AskQuestionDlg.Provide_TR_Pin_number_inorder_to_remvoe_it_form_the_display_5")); //$NON-NLS-1$
		
		JPanel p1 = new JPanel();
		p1.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
		// One row with two cells and a 30 pixel gap between them, which puts the label to the left
		// of the text field.
		p1.setLayout(new GridLayout(1, 2, 30, 0));
		
		p1.add(new JLabel(Messages.getString("AskQuestionDlg.Pin_6"))); //$NON-NLS-1$
		p1.add(new JTextField());
		
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p2.add(btnOk);
		p2.add(btnCancel);
			
		JPanel p3 = new JPanel();
		// Wrapping the grid in a default FlowLayout panel keeps it at its preferred size rather
		// than letting BorderLayout CENTER stretch it.
		p3.add(p1);
		
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(pTitle, BorderLayout.NORTH);
		p.add(p3, BorderLayout.CENTER);
		p.add(p2, BorderLayout.SOUTH);
		
		setSize(400, 280);
		setResizable(false);
			
		setContentPane(p);
		setModal(true);
	}
	
	public void actionPerformed(ActionEvent e) {		
		// Hides the static instance whichever instance's button fired. Because the dialog is
		// modal, hiding it releases a caller that is blocked in setVisible(true).
		dlg.setVisible(false);
	}

	
}
