/*
 * Edits the five numeric values of one VrpFleet, showing a Remove button only when not in add
 * mode. The constructor fills the fields from the fleet through retrieveSettings. All five fields
 * share one focus listener, whose focusLost clamps every field to a fixed range. Selecting OK
 * writes the field values back into the same VrpFleet object that was passed in and sets
 * okSelected. Remove sets removeSelected, and Cancel sets neither. The owner reads these flags and
 * getVrpFleet() after setVisible returns.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.VrpFleet;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This dialog is for viewing/adding/editing Fleet settings
 */
public class VrpFleetSettingsEditDlg extends SwDlg implements TRKeyListener, FocusListener
{
	private static final long serialVersionUID = 1040479458688020345L;

	private JLabel lblNp;
	private JLabel lblFin;
	private JLabel lblFgn;
	private JLabel lblUnCnt;
	private JLabel lblGnCnt;
	
	private SwAnyNumberField txtNp;
	private SwAnyNumberField txtFin;
	private SwAnyNumberField txtFgn;
	private SwAnyNumberField txtUnCnt;
	private SwAnyNumberField txtGnCnt;
	
	private SwButton btnRemove;
	private SwButton btnOk;
	private SwButton btnCancel;
	
	private TabSequence tabSequence;
	
	/**
	 * Each flag is set only just before dispose(). Both still false after the dialog closes means
	 * it was cancelled.
	 */
	private boolean okSelected;
	private boolean removeSelected;
	
	/**
	 * This is the caller's fleet object itself, not a copy, so OK overwrites its fields.
	 */
	private VrpFleet vrpFleet;
	

	/**
	 * Construct the dialog.
	 */
	public VrpFleetSettingsEditDlg(Dialog owner, VrpFleet vrpFleet, boolean addMode)
	{
		super(owner, Messages.getTitleString("VrpFleetSettingsEditDlg.Fleet_settings"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		
		setSize(370, 260);
		
		this.vrpFleet = vrpFleet;

		//
		// create the NP label and txt
		//
		lblNp = LabelGenerator.createJHeading(Messages.getString("VrpFleetSettingsEditDlg.NP"));
		txtNp = new SwAnyNumberField(3);
		txtNp.setClearOnFirstkeyStroke(true);
		// Every field registers this dialog as its focus listener, so leaving any one of them
		// re-validates all five.
		txtNp.addFocusListener(this);
		
		//
		// create the FIN label and txt
		//
		lblFin = LabelGenerator.createJHeading(Messages.getString("VrpFleetSettingsEditDlg.FIN"));
		txtFin = new SwAnyNumberField(4);
		txtFin.setClearOnFirstkeyStroke(true);
		txtFin.addFocusListener(this);
		
		//
		// create the FGN label and txt
		//
		lblFgn = LabelGenerator.createJHeading(Messages.getString("VrpFleetSettingsEditDlg.FGN"));
		txtFgn = new SwAnyNumberField(4);
		txtFgn.setClearOnFirstkeyStroke(true);
		txtFgn.addFocusListener(this);
		
		//
		// create the UN Count label and txt
		//
		lblUnCnt = LabelGenerator.createJHeading(Messages.getString("VrpFleetSettingsEditDlg.UN_cnt"));
		txtUnCnt = new SwAnyNumberField(1);
		txtUnCnt.setClearOnFirstkeyStroke(true);
		txtUnCnt.addFocusListener(this);
		
		//
		// create the GN Count label and txt
		//
		lblGnCnt = LabelGenerator.createJHeading(Messages.getString("VrpFleetSettingsEditDlg.GN_cnt"));
		txtGnCnt = new SwAnyNumberField(1);
		txtGnCnt.setClearOnFirstkeyStroke(true);
		txtGnCnt.addFocusListener(this);

		// layout the parameter panel
		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblNp, txtNp);
		paramsPanel.addComponentLine(lblFin, txtFin);
		paramsPanel.addComponentLine(lblFgn, txtFgn);
		paramsPanel.addComponentLine(lblUnCnt, txtUnCnt);
		paramsPanel.addComponentLine(lblGnCnt, txtGnCnt);
		paramsPanel.finishedAddingComponents(true);
		
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		//
		// create buttons
		//
		if (! addMode)
		{
			btnRemove = new SwButton(Messages.getString("VrpFleetSettingsEditDlg.Remove"));
			btnRemove.setPreferredSize(new Dimension(90, 25));
		}
		else
		{
			btnRemove = null;
		}
		btnOk = new SwButton(Messages.getString("VrpFleetSettingsEditDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("VrpFleetSettingsEditDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);
		
		// layout buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		if (! addMode)
		{
			buttonPanel.add(btnRemove);
		}
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		
		// add content
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// setup TRKey listening
		addNavigateListener(this);

		//
		// create tab sequence
		//
		tabSequence = new TabSequence();
		tabSequence.add(txtNp);
		tabSequence.add(txtFin);
		tabSequence.add(txtFgn);
		tabSequence.add(txtUnCnt);
		tabSequence.add(txtGnCnt);
		if (! addMode)
		{
			tabSequence.add(btnRemove);
		}
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		okSelected = false;
		removeSelected = false;
		
		// Must run last, after all five fields exist. Stored values are shown as they are,
		// unclamped, until the first focus loss.
		retrieveSettings();
	}

	@Override
	protected void setDefaultFocus()
	{
		txtNp.requestFocusInWindow();
	}
	
	public boolean isOkSelected()
	{
		return okSelected;
	}
	
	public boolean isRemoveSelected()
	{
		return removeSelected;
	}
	
	public VrpFleet getVrpFleet()
	{
		return vrpFleet;
	}

	//
	// TRKeyListener
	//

	@Override
	public void trKeyPressed(TRKeyEvent ne)
	{
		if (ne.isSelectKey()) 
		{
			if (btnOk.hasFocus())
			{
				// Values are taken as the fields hold them now. Clamping happens only in
				// focusLost, not here.
				vrpFleet.setNp(txtNp.getNumber());
				vrpFleet.setFin(txtFin.getNumber());
				vrpFleet.setFgn(txtFgn.getNumber());
				vrpFleet.setUnCnt(txtUnCnt.getNumber());
				vrpFleet.setGnCnt(txtGnCnt.getNumber());
				okSelected = true;
				dispose();
			}
			else if (btnCancel.hasFocus())
			{
				// Cancel leaves the fleet object untouched and both flags false.
				dispose();
			}
			else if (btnRemove != null && btnRemove.hasFocus())
			{
				removeSelected = true;
				dispose();
			}
		}
		else if (ne.isUpKey())
		{
			tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			tabSequence.tabToOkCancel();
		}
	}
	//
	// FocusListener
	//
	
	@Override
	public void focusGained(FocusEvent e)
	{
		// nothing
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		// validate txtNp
		String str = txtNp.getText();
		int val = 0;
		
		// Empty Np text resets it to the lower bound 200. Otherwise the value is clamped into
		// 200..327: 400 becomes 327, 150 becomes 200, and 250 is left as typed.
		if (str == null || str.length() == 0)
		{
			txtNp.setText("200");
		}
		else 
		{
			val = txtNp.getNumber();
			if (val > 327 )
			{
				txtNp.setText("327");
			}
			else if (val < 200)
			{
				txtNp.setText("200");
			}
		}
		
		// validate txtFin
		str = txtFin.getText();
		
		// Fin is held to 2001..4999, and empty becomes 2001. For example, 12 becomes 2001 and 6000
		// becomes 4999.
		if (str == null || str.length() == 0)
		{
			txtFin.setText("2001");
		}
		else 
		{
			val = txtFin.getNumber();
			if (val > 4999 )
			{
				txtFin.setText("4999");
			}
			else if (val < 2001)
			{
				txtFin.setText("2001");
			}
		}
		
		// validate txtFgn
		str = txtFgn.getText();
		
		// Fgn is held to 5000..6050, and empty becomes 5000.
		if (str == null || str.length() == 0)
		{
			txtFgn.setText("5000");
		}
		else 
		{
			val = txtFgn.getNumber();
			if (val > 6050 )
			{
				txtFgn.setText("6050");
			}
			else if (val < 5000)
			{
				txtFgn.setText("5000");
			}
		}
		
		// validate txtUnCnt
		str = txtUnCnt.getText();
		
		// UnCnt is held to 2..3, but empty becomes the upper bound 3 rather than the lower. 0 or 1
		// becomes 2, and 7 becomes 3.
		if (str == null || str.length() == 0)
		{
			txtUnCnt.setText("3");
		}
		else 
		{
			val = txtUnCnt.getNumber();
			if (val > 3 )
			{
				txtUnCnt.setText("3");
			}
			else if (val < 2)
			{
				txtUnCnt.setText("2");
			}
		}
		
		// validate txtGnCnt
		str = txtGnCnt.getText();
		
		// GnCnt follows the same 2..3 rule as UnCnt, with empty also becoming 3.
		if (str == null || str.length() == 0)
		{
			txtGnCnt.setText("3");
		}
		else 
		{
			val = txtGnCnt.getNumber();
			if (val > 3 )
			{
				txtGnCnt.setText("3");
			}
			else if (val < 2)
			{
				txtGnCnt.setText("2");
			}
		}
		
	}
	//
	// retrieveSettings from the fleet being edited
	//
	private void retrieveSettings()
	{
		// set the text exactly as stored in settings 
		txtNp.setText("" + vrpFleet.getNp());
		// Concatenating with an empty string turns each int into its decimal text, for example
		// 2001 into "2001".
		txtFin.setText("" + vrpFleet.getFin());
		txtFgn.setText("" + vrpFleet.getFgn());
		txtUnCnt.setText("" + vrpFleet.getUnCnt());
		txtGnCnt.setText("" + vrpFleet.getGnCnt());
	}

}
