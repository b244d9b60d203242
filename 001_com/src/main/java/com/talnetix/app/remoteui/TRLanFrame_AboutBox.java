package com.talnetix.app.remoteui;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.PanelGenerator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The Help/About box: logo, version, copyright and web address, with an OK button.
 */
public class TRLanFrame_AboutBox extends JDialog implements ActionListener
{
	private JButton btnOk;

	public TRLanFrame_AboutBox(Frame parent)
	{
		super(parent, Messages.getString("TRLanFrame.About_12")); //$NON-NLS-1$

		btnOk = new JButton(Messages.getString("TRLanFrame_AboutBox.OK")); //$NON-NLS-1$
		btnOk.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(btnOk);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(PanelGenerator.createVersionPanel(), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOk);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
