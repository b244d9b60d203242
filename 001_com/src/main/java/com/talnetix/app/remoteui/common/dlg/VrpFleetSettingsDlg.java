/*
 * Edits the five numeric values of a VrpFleet. init lays out the fields, loadSettings writes the
 * fleet's numbers into them as text, and getVrpFleet reads them back without range checks of its
 * own. handleOKButton keeps each value in a fixed range. It checks the fields in order, and at the
 * first one that is empty or out of range it rewrites the field, focuses and selects it, and
 * returns. OK must then be pressed again, and each press corrects at most one field.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.settings.VrpFleet;

import javax.swing.JFrame;

public class VrpFleetSettingsDlg extends TalnetixFormDlg
{
	private static final long serialVersionUID = 5603592200664003120L;
	private IntegerField txtNp;
	private IntegerField txtFin;
	private IntegerField txtFgn;
	private IntegerField txtUnCnt;
	private IntegerField txtGnCnt;
	
	public VrpFleetSettingsDlg(JFrame owner)
	{
		super(owner, true, Messages.getString("VrpFleetSettingsEditDlg.Fleet_settings")); //$NON-NLS-1$
		init();
		loadSettings(new VrpFleet());
	}
	
	public VrpFleetSettingsDlg(JFrame owner, VrpFleet vf)
	{
		super(owner, true, Messages.getString("VrpFleetSettingsEditDlg.Fleet_settings")); //$NON-NLS-1$
		
		init();
		loadSettings(vf);
	}
	
	public VrpFleet getVrpFleet()
	{
		VrpFleet vf = new VrpFleet();
		
		vf.setNp(txtNp.getIntValue());
		vf.setFin(txtFin.getIntValue());
		vf.setFgn(txtFgn.getIntValue());
		vf.setUnCnt(txtUnCnt.getIntValue());
		vf.setGnCnt(txtGnCnt.getIntValue());
		
		return vf;
	}

	private void init()
	{
		txtNp = new IntegerField(3);
		txtFin = new IntegerField(4);
		txtFgn = new IntegerField(4);
		txtUnCnt = new IntegerField(1);
		txtGnCnt = new IntegerField(1);
		
		setColumns(2);
		addComponentLine("VrpFleetSettingsEditDlg.NP", txtNp); //$NON-NLS-1$
		addComponentLine("VrpFleetSettingsEditDlg.FIN", txtFin); //$NON-NLS-1$
		addComponentLine("VrpFleetSettingsEditDlg.FGN", txtFgn); //$NON-NLS-1$
		addComponentLine("VrpFleetSettingsEditDlg.UN_cnt", txtUnCnt); //$NON-NLS-1$
		addComponentLine("VrpFleetSettingsEditDlg.GN_cnt", txtGnCnt); //$NON-NLS-1$
		addOKAndCancelButtons();
		finishedAddingComponents(false);
	}
	
	private void loadSettings(VrpFleet vf)
	{
		txtNp.setText("" + vf.getNp()); //$NON-NLS-1$
		txtFin.setText("" + vf.getFin()); //$NON-NLS-1$
		txtFgn.setText("" + vf.getFgn()); //$NON-NLS-1$
		txtUnCnt.setText("" + vf.getUnCnt()); //$NON-NLS-1$
		txtGnCnt.setText("" + vf.getGnCnt()); //$NON-NLS-1$
	}

	@Override
	protected void handleOKButton()
	{
		// Set once a field is rewritten; each check returns as soon as this is true, so it is
		// still false whenever a later field is reached.
		boolean autoCorrected = false;
		//Validate NP field
		String str = txtNp.getText();
		if (str != null && str.length() != 0)
		{
			int val = txtNp.getIntValue();
			// NP must lie in 200..327: 350 becomes 327, 150 becomes 200, and 250 is left alone.
			if (val > 327)
			{
				txtNp.setText("327");
				autoCorrected = true;
			}
			else if (val < 200)
			{
				txtNp.setText("200");
				autoCorrected = true;
			}
		}
		else
		{
			txtNp.setText("200");
			autoCorrected = true;
		}
		if (autoCorrected)
		{
			txtNp.requestFocusInWindow();
			txtNp.selectAll();
			return;
		}
		
		//Validate FIN field
		str = txtFin.getText();
		if (str != null && str.length() != 0)
		{
			int val = txtFin.getIntValue();
			// FIN must lie in 2001..4999, and an empty field gets the lower bound 2001.
			if (val > 4999)
			{
				txtFin.setText("4999");
				autoCorrected = true;
			}
			else if (val < 2001)
			{
				txtFin.setText("2001");
				autoCorrected = true;
			}
		}
		else
		{
			txtFin.setText("2001");
			autoCorrected = true;
		}
		if (autoCorrected)
		{
			txtFin.requestFocusInWindow();
			txtFin.selectAll();
			return;
		}
		
		
		//Validate FGN field
		str = txtFgn.getText();
		if (str != null && str.length() != 0)
		{
			int val = txtFgn.getIntValue();
			// FGN must lie in 5000..6050, and an empty field gets 5000.
			if (val > 6050)
			{
				txtFgn.setText("6050");
				autoCorrected = true;
			}
			else if (val < 5000)
			{
				txtFgn.setText("5000");
				autoCorrected = true;
			}
		}
		else
		{
			txtFgn.setText("5000");
			autoCorrected = true;
		}
		if (autoCorrected)
		{
			txtFgn.requestFocusInWindow();
			txtFgn.selectAll();
			return;
		}
		
		//Validate UnCnt field
		str = txtUnCnt.getText();
		if (str != null && str.length() != 0)
		{
			int val = txtUnCnt.getIntValue();
			// The count fields accept only 2 or 3: 1 becomes 2 and 4 becomes 3.
			if (val > 3)
			{
				txtUnCnt.setText("3");
				autoCorrected = true;
			}
			else if (val < 2)
			{
				txtUnCnt.setText("2");
				autoCorrected = true;
			}
		}
		else
		{
			// Unlike the first three fields, an empty count gets the upper bound 3, not the lower
			// bound 2.
			txtUnCnt.setText("3");
			autoCorrected = true;
		}
		if (autoCorrected)
		{
			txtUnCnt.requestFocusInWindow();
			txtUnCnt.selectAll();
			return;
		}
		
		//Validate GnCnt field
		str = txtGnCnt.getText();
		if (str != null && str.length() != 0)
		{
			int val = txtGnCnt.getIntValue();
			if (val > 3)
			{
				txtGnCnt.setText("3");
				autoCorrected = true;
			}
			else if (val < 2)
			{
				txtGnCnt.setText("2");
				autoCorrected = true;
			}
		}
		else
		{
			txtGnCnt.setText("3");
			autoCorrected = true;
		}
		if (autoCorrected)
		{
			txtGnCnt.requestFocusInWindow();
			txtGnCnt.selectAll();
			return;
		}
		
		
		// Reached only when all five fields were already in range on this press.
		super.handleOKButton();
	}

}
