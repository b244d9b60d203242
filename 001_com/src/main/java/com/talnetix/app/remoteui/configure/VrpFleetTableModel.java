/*
 * Backs the VRP fleet table with a list of VrpFleet objects, showing each fleet as one row of five
 * read-only text columns. The list is held by reference: setFleets installs the caller's list and
 * getFleets hands that same list back. Each mutator fires fireTableDataChanged so the table
 * redraws. After clear the list is null, which reads as zero rows.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.VrpFleet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class VrpFleetTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 2019471712660226425L;

	/**
	 * The order of these headers fixes the column indexes 0 to 4 that getValueAt switches on.
	 */
	private String[] COLUMNS = {
			Messages.getString("SwVrpFleetTableModel.NP"),	//$NON-NLS-1$
			Messages.getString("SwVrpFleetTableModel.FIN"),	//$NON-NLS-1$
			Messages.getString("SwVrpFleetTableModel.FGN"),	//$NON-NLS-1$
			Messages.getString("SwVrpFleetTableModel.UN_cnt"),	//$NON-NLS-1$
			Messages.getString("SwVrpFleetTableModel.GN_cnt")	//$NON-NLS-1$
	};

	private List fleetList = new ArrayList();
	
	public void clear() {
		// Drops the list instead of emptying it, so getFleets returns null until setFleets is
		// called again.
		fleetList = null;
		fireTableDataChanged();
	}
	
	public int getColumnCount() {
		return COLUMNS.length;
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public String getColumnName(int columnIndex) {
		return COLUMNS[columnIndex];
	}

	public int getRowCount() {
		if (fleetList != null)
			return fleetList.size();
		else
			return 0;
	}
	
	public List getFleets() {
		return fleetList;
	}

	public void setFleets(List fleetList) {
		this.fleetList = fleetList;
		fireTableDataChanged();
	}

	public VrpFleet getFleetSettings(int row) {
		if (fleetList != null)
			return (VrpFleet)fleetList.get(row);
		else
			return null;
	}
	
	public void updateFleetSettings(int row, VrpFleet vf) {
		if (fleetList != null) {
			fleetList.set(row, vf);
			fireTableDataChanged();
		}
	}

	public void removeFleetSettings(int row) {
		if (fleetList == null)
			return;
		// A row at or past the end is ignored, so no event fires and the list is left alone.
		if (fleetList.size() > row) {
			fleetList.remove(row);
			fireTableDataChanged();
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		final String NA_VALUE = new String("--"); //$NON-NLS-1$

		if (fleetList == null) {
			return NA_VALUE;
		}
		VrpFleet vf = (VrpFleet)fleetList.get(rowIndex);

		switch (columnIndex) {
		case 0:
			// Each field is turned into text by string concatenation to match the String column
			// class, e.g. a value of 12 shows as "12".
			return "" + vf.getNp(); //$NON-NLS-1$
		case 1:
			return "" + vf.getFin(); //$NON-NLS-1$
		case 2:
			return "" + vf.getFgn(); //$NON-NLS-1$
		case 3:
			return "" + vf.getUnCnt(); //$NON-NLS-1$
		case 4:
			return "" + vf.getGnCnt(); //$NON-NLS-1$
		default:
			return NA_VALUE;
		}
	}
}
