/*
 * Asks the user a three-way question with a heading and a wrapping message, and records whether
 * Yes, No or Cancel was picked. The caller sets the heading and message, may ask for No to get
 * first focus, shows the dialog, and then reads the result through isYes, isNo or isCancel. Keys
 * arrive through trKeyPressed. Up and down walk the Yes, No, Cancel tab sequence, and the select
 * key stores the focused button as the choice and disposes the dialog. A session timeout also
 * forces the cancel result.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class MessageYesNoCancelDlg extends SwDlg implements TRKeyListener
{
	private static final long	serialVersionUID	= -5580130080977306561L;
	/**
	 * Codes held in choice. They are only compared with each other, so their numeric values have
	 * no meaning outside this class.
	 */
	private static final int	YES					= 0;
	private static final int	NO					= 1;
	private static final int	CANCEL				= 2;

	private JLabel				lblHeading;
	/**
	 * A JTextArea rather than a label so a long message can wrap across lines; init turns line
	 * wrapping on.
	 */
	private JTextArea			lblMessage;
	private SwButton			btnYes;
	private SwButton			btnNo;
	private SwButton			btnCancel;
	/**
	 * Starts at CANCEL, so a dialog closed without a button press reports cancel.
	 */
	private int					choice = CANCEL;
	private TabSequence			tabSequence;
	/**
	 * Read only by setDefaultFocus; while false, Yes gets the first focus.
	 */
	private boolean			focusOnNo = false;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            the parent frame
	 */
	public MessageYesNoCancelDlg(Frame owner)
	{
		super(owner, Messages.getTitleString("MessageYesNoCancelDlg.Message_1"));
		// Both text components must exist before init runs, because init configures and lays them
		// out. They start empty and are filled by setHeading and setMessage.
		this.lblHeading = LabelGenerator.createJHeading("");
		this.lblMessage = LabelGenerator.createJTextArea("", this.getBackground());		
		
		init();
	}

	private void init()
	{

		setSize(360, 138);
		// In right-to-left languages the heading is aligned right; the message area keeps its
		// default alignment.
		if (LanguageBundle.getInstance().isRightToLeft())
		{
			lblHeading.setHorizontalAlignment(JLabel.RIGHT);
		}

		lblMessage.setLineWrap(true);

		lblHeading.setFocusable(false);
		lblMessage.setFocusable(false);

		SwPanel infoPanel = new SwPanel();
		infoPanel.setLayout(new GridBagLayout());

		// One constraints object serves both rows. The second row resets each field it needs, and
		// weightx 1.0 carries over, so both rows stretch horizontally.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new java.awt.Insets(20, 15, 10, 15);
		infoPanel.add(lblHeading, c);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new java.awt.Insets(0, 20, 20, 20);
		infoPanel.add(lblMessage, c);

		btnYes = new SwButton(Messages.getString("MessageYesNoCancelDlg.Yes_4"));
		btnYes.setPreferredSize(new Dimension(90, 25));
		btnYes.setOkButton(true);
		btnNo = new SwButton(Messages.getString("MessageYesNoCancelDlg.No_5"));
		btnNo.setPreferredSize(new Dimension(90, 25));
		btnNo.setCancelButton(true);
		btnCancel = new SwButton(Messages.getString("MessageYesNoCancelDlg.Cancel_6"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		SwPanel buttonPanel = new SwPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(btnYes);
		buttonPanel.add(btnNo);
		buttonPanel.add(btnCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(infoPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		// The order added here is the order in which the up and down keys move focus.
		tabSequence = new TabSequence();
		tabSequence.add(btnYes);
		tabSequence.add(btnNo);
		tabSequence.add(btnCancel);
	}

	@Override
	protected void setDefaultFocus()
	{
		// Reads the flag set by setFocusOnNo, so calling that method after this one has run does
		// not move focus.
		if (focusOnNo)
			btnNo.requestFocus();
		else
			btnYes.requestFocus();
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne)
	{
		// Select confirms the focused button; up and down only move focus.
		if (ne.isSelectKey())
		{
			// If none of the three buttons has focus, choice keeps its earlier value, which is
			// CANCEL from the field initialiser.
			if (btnYes.hasFocus())
				choice = YES;
			else if (btnNo.hasFocus())
				choice = NO;
			else if (btnCancel.hasFocus())
				choice = CANCEL;

			// The dialog closes on every select key, whatever component had focus.
			dispose();
		}
		else if (ne.isUpKey())
		{
			tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			tabSequence.tabDown();
		}
	}

	/**
	 * Sets the focus on the no button.
	 */
	public void setFocusOnNo()
	{
		focusOnNo = true;
	}

	@Override
	public boolean onSessionTimout()
	{
		// A timed-out session reports as cancel, so a caller checking isYes or isNo does not act
		// on it.
		choice = CANCEL;
		return true;
	}

	/**
	 * Sets the heading string.
	 * 
	 * @param heading
	 *            the new heading
	 */
	public void setHeading(String heading)
	{
		lblHeading.setText(heading);
	}

	/**
	 * Sets the message string.
	 * 
	 * @param message
	 *            the new message
	 */
	public void setMessage(String message)
	{
		lblMessage.setText(message);
	}

	/**
	 * Returns true if cancel was pressed.
	 * 
	 * @return true, if cancel was pressed
	 */
	public boolean isCancel()
	{
		return choice == CANCEL;
	}

	/**
	 * Returns true if no was selected.
	 * 
	 * @return true, if no was selected
	 */
	public boolean isNo()
	{
		return choice == NO;
	}

	/**
	 * Returns true if yes was selected.
	 * 
	 * @return true, if yes was selected
	 */
	public boolean isYes()
	{
		return choice == YES;
	}
}
