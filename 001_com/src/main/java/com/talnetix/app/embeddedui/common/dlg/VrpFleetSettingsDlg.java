/*
 * Lets the user view a table of fleets, add, edit or remove entries, and then confirm or cancel
 * the whole list. The table model wraps the list passed in. The select key on Add, or on a
 * selected table row, opens VrpFleetSettingsEditDlg. Its result is folded into the model's list,
 * which is then set back on the model and refreshed. The caller reads isOk() after the dialog
 * closes and, when it is true, takes getFleets() as the edited list.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwVrpFleetTable;
import com.talnetix.app.embeddedui.common.table.SwVrpFleetTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.VrpFleet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * This dialog is for viewing/adding/editing Fleet settings
 */
public class VrpFleetSettingsDlg extends SwDlg implements TRKeyListener
{
	private static final long serialVersionUID = -5123445940249275379L;
	
	private SwButton btnAdd;
	private SwButton btnOk;
	private SwButton btnCancel;
	
	private TabSequence tabSequence;

	private SwVrpFleetTable table;
	private SwVrpFleetTableModel model;
	
	/**
	 * True only after OK is selected. Cancel and construction leave it false, so closing without
	 * OK reports no confirmation.
	 */
	private boolean ok;

	/**
	 * Construct the dialog.
	 */
	public VrpFleetSettingsDlg(Frame owner, List fleetList)
	{
		super(owner, Messages.getTitleString("VrpFleetSettingsDlg.Fleets"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		
		setSize(390, 320);

		model = new SwVrpFleetTableModel(fleetList);
		table = new SwVrpFleetTable();
		table.setModel(model);
		table.setFont(LabelGenerator.TABLE_TEXT_FONT);
		table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);
		
		// Preferred widths come from the model, looked up by column index.
		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx ++)
		{
			TableColumn column = table.getColumnModel().getColumn(columnIdx);
			column.setPreferredWidth(model.getColumnWidth(columnIdx));
		}
		
		JScrollPane scroller = new JScrollPane(table);
		// Both scroll bars are turned off, so the table area shows only what fits inside the 390
		// by 320 dialog.
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		getContentPane().add(scroller, BorderLayout.CENTER);
		
		//
		// create buttons
		//
		btnAdd = new SwButton(Messages.getString("VrpFleetSettingsDlg.Add"));
		btnAdd.setPreferredSize(new Dimension(90, 25));
		btnOk = new SwButton(Messages.getString("VrpFleetSettingsDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("VrpFleetSettingsDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);
		
		// layout buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnAdd);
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
		// Up/down order is the table first, then Add, OK and Cancel.
		tabSequence.add(table);
		tabSequence.add(btnAdd);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		ok = false;
		

	} // end constructor

	@Override
	protected void setDefaultFocus()
	{
		btnAdd.requestFocusInWindow();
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
				ok = true;
				dispose();
			}
			else if (btnCancel.hasFocus())
			{
				ok = false;
				dispose();
			}
			else if (btnAdd.hasFocus()) 
			{
				// Add mode passes a fresh VrpFleet. On OK, a copy of the edited fleet is appended
				// to the end of the list.
				VrpFleetSettingsEditDlg dlg = new VrpFleetSettingsEditDlg(this, new VrpFleet(), true);
				dlg.setVisible(true);
				
				if (dlg.isOkSelected())
				{
					VrpFleet newVf = new VrpFleet(dlg.getVrpFleet());
					List fleetList = model.getFleets();
					fleetList.add(newVf);
					model.setFleets(fleetList);
					// Firing data-changed after setFleets redraws the table for the new row count.
					model.fireTableDataChanged();
				}
			}
			else if (table.hasFocus()) // table has focus so edit row
			{
				// get the selected row
				int row = table.getSelectedRow();
				// -1 means no row is selected, so select on the table then does nothing.
				if (row != -1)
				{
					VrpFleet vf = model.getFleetSettings(row);
					
					// show edit/delete dialog
					VrpFleetSettingsEditDlg dlg = new VrpFleetSettingsEditDlg(this, vf, false);
					dlg.setVisible(true);
					
					if (dlg.isOkSelected())
					{
						VrpFleet newVf = new VrpFleet(dlg.getVrpFleet());
						List fleetList = model.getFleets();
						// Removing and then adding at the same index replaces the fleet in place
						// and keeps the row order. For example, editing row 2 of 5 leaves 5
						// entries, with the new copy at index 2.
						fleetList.remove(row);
						fleetList.add(row, newVf);
						model.setFleets(fleetList);
						model.fireTableDataChanged();
					}
					else if (dlg.isRemoveSelected()) 
					{
						// Removal shifts every later fleet up one index.
						List fleetList = model.getFleets();
						fleetList.remove(row);
						model.setFleets(fleetList);
						model.fireTableDataChanged();
					}
					
					// set selection back to same row
					table.changeSelection(row, 0, false, false);
				}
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
	} // end public void trKeyPressed(TRKeyEvent ne)

	/**
	 * Meaningful only after the dialog has closed.
	 */
	public boolean isOk()
	{
		return ok;
	}
	
	public List getFleets()
	{
		// Does not consult ok, so callers check isOk() before using the result.
		return model.getFleets();
	}

}
