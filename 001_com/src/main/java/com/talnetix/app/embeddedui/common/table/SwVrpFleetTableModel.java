/*
 * Shows a list of VrpFleet entries as a five-column Swing table, one fleet per row, with headers
 * looked up in the message bundle. The caller's list is held by reference: getFleets returns it,
 * setFleets replaces it, and updateFleetSettings overwrites a single row. getRowCount treats a
 * null list as empty. getValueAt answers "--" in that case, or for any column index outside 0..4.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.VrpFleet;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SwVrpFleetTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 7335388922416024548L;
	
	private String [] COLUMNS = { Messages.getString("SwVrpFleetTableModel.NP"),
		                          Messages.getString("SwVrpFleetTableModel.FIN"),
		                          Messages.getString("SwVrpFleetTableModel.FGN"),
                    		      Messages.getString("SwVrpFleetTableModel.UN_cnt"),
            				      Messages.getString("SwVrpFleetTableModel.GN_cnt") };

    /**
     * Pixel widths per column in COLUMNS order, summing to 60+60+60+100+100 = 380 for
     * getColumnWidth().
     */
    private int [] COLUMN_WIDTH = {60, 60, 60, 100, 100};

    private List fleetList;
	
	public SwVrpFleetTableModel(List fleetList) {
        super();
        this.fleetList = fleetList;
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
    
    public int getColumnWidth(int columnIndex) {
        return COLUMN_WIDTH[columnIndex];
    }
    
    public int getColumnWidth() {
        int i=0;
        for(int idx=0; idx<COLUMN_WIDTH.length; ++idx )
        	i += COLUMN_WIDTH[idx];
        return i;
    }

	public int getRowCount() {
		if (fleetList != null) {
        	return fleetList.size();
        }
		return 0;
	}	
    
	public List getFleets() {
		return fleetList;
	}

	public void setFleets(List fleetList) {
		this.fleetList = fleetList;
	}
    
    public VrpFleet getFleetSettings(int row) {
    	if (fleetList != null) {
			return (VrpFleet)fleetList.get(row);
        }
    	return null;
    }

    public void updateFleetSettings(int row, VrpFleet vf) {
    	if (fleetList != null) {
			fleetList.set(row, vf);
        }
    }

	public Object getValueAt(int rowIndex, int columnIndex) {
		String NA_VALUE = new String("--");
		
		if (fleetList == null)
			return NA_VALUE;
		
		VrpFleet vf = (VrpFleet)fleetList.get(rowIndex);
		
		switch (columnIndex) {
			// Each value is concatenated onto an empty string, so every cell is a String and
			// matches the String class that getColumnClass reports for all columns.
			case 0: return "" + vf.getNp();
			case 1: return "" + vf.getFin();
			case 2: return "" + vf.getFgn();
			case 3: return "" + vf.getUnCnt();
			case 4: return "" + vf.getGnCnt();
		}
		
		return NA_VALUE;
	}	

}
