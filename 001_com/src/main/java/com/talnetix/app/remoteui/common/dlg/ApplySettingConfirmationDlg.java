/*
 * Modal confirmation dialog that lists the configuration entries about to be applied and asks the
 * user to Apply or Cancel. Each element of the passed Vector becomes one list row, and the caller
 * reads isOk after the dialog hides to learn whether Apply was pressed.
 */
package com.talnetix.app.remoteui.common.dlg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class ApplySettingConfirmationDlg 
	extends TalnetixDlg 
	implements ActionListener
{
	private JButton btnOk = new JButton(com.talnetix.app.common.property.Messages.getString("ApplySettingConfirmationDlg.Apply_1")); //$NON-NLS-1$
	private JButton btnCancel = new JButton(com.talnetix.app.common.property.Messages.getString("ApplySettingConfirmationDlg.Cancel_2")); //$NON-NLS-1$
	private JList lstConfig;
	private boolean okPressed;
	
	public ApplySettingConfirmationDlg(JFrame parent, java.util.Vector data) 
	{
		super(parent, true);
		
		// setup ok and cancel buttons
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		
		// create list box
		lstConfig = new JList();		
		// Each element is shown as its toString text.
		lstConfig.setListData(data);
				
		// create panel for the list
		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout());
		Border b1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		Border b2 = BorderFactory.createEtchedBorder();
		// The empty border sits outside the etched one, which leaves a 10-pixel gap around the
		// framed list.
		p2.setBorder( BorderFactory.createCompoundBorder(b1,b2));		
		p2.add( new JScrollPane( lstConfig ), BorderLayout.CENTER );
		
		// create panel for buttons
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		 
		p1.add(btnOk);
		p1.add(btnCancel);
		
		// add buttons to dialog
		
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(p1,BorderLayout.SOUTH);
		p.add(p2,BorderLayout.CENTER);
		
		// setup dialog properties
		setTitle(com.talnetix.app.common.property.Messages.getString("ApplySettingConfirmationDlg.Apply_configuration_to_TR_3")); //$NON-NLS-1$
		setSize(480, 330);
		setResizable(false);
		// Replaces the default content pane with p, so the layout built above is the whole dialog
		// body.
		setContentPane(p);
		setModal(true);
	}

	public boolean isOk()
	{
		return okPressed;
	}
	public void actionPerformed(ActionEvent e) 
	{
		// Reset on every button press so that only Apply leaves it true; either button hides the
		// dialog.
		okPressed = false;
		if (e.getSource() == btnOk)
		{
			okPressed = true;
		}
		else if (e.getSource() == btnCancel)
		{
		}
		
		setVisible(false);		
	}
}
