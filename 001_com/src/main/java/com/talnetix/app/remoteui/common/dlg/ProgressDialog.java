/*
 * A modal dialog that shows a task description next to an hourglass icon and, if asked, a Cancel
 * button. Reacting to that button is left to the caller, who gets it through getCancelButton.
 * setText may be called from any thread: it stores the string and queues the label update on the
 * event dispatch thread.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDialog extends TalnetixDlg
{	private JProgressBar progressBar;
	private JLabel taskDescription;
	private String text;
	private boolean allowCancel;
	private JButton cancelButton;
	
	public ProgressDialog(String task)
	{	super();
		init(task);
	}
	
	public ProgressDialog(JFrame frame, String task)
	{	super(frame, true);
		init(task);
	}
	
	public ProgressDialog(JFrame frame, String task, boolean allowCancel)
	{	super(frame, true);	
		// Must be assigned before init, because init reads it to decide whether to build the
		// Cancel button.
		this.allowCancel = allowCancel;
		init(task);
	}
	
	// Only set when allowCancel is true
	public JButton getCancelButton()
	{	return cancelButton;
	}
	
	public void setText(String string)
	{	this.text = string;
		// The runnable reads the field when it runs, so after several quick calls the label ends
		// on the latest text.
		SwingUtilities.invokeLater(new Runnable()
		{	@Override
			public void run()
			{	taskDescription.setText(text);
			}
		});
	}
	
	private void init(String task)
	{	taskDescription = new JLabel(task);
		// The icon path is relative, so it is resolved against the process's working directory.
		taskDescription.setIcon(new ImageIcon("images" + File.separator + "hourGlass.gif"));
	
		setSize(350, 100);
		setTitle(task);
	
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(taskDescription, BorderLayout.CENTER);
		
		if (allowCancel)
		{	JPanel btnPanel = new JPanel();
			cancelButton = new JButton(Messages.getString("ProgressDialog.Cancel"));
			btnPanel.add(cancelButton);
			pane.add(btnPanel, BorderLayout.SOUTH);	
		}
		
		super.setModal(true);
	}
}
