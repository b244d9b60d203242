/*
 * Backs a Swing table of RTP endpoints with three string columns (IP address, transmit port and
 * receive port), read from a list of RtpEndpointSettings that the caller supplies. The table pulls
 * its content through getRowCount and getValueAt. The list is shared with the caller:
 * getRtpEndpointSettings returns the same reference, and updateRtpEndpointSettings writes into it.
 * A null list shows as zero rows, and getColumnWidth lets the view size its columns from fixed
 * widths.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.RtpEndpointSettings;

import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("unchecked")
public class SwRtpEndpointTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = -5311154432499962212L;
	
	/**
	 * Headers are fetched from the message bundle when the model is built, so an existing model
	 * keeps the labels it was created with.
	 */
	private String [] COLUMNS = { Messages.getString("SwRtpEndpointTableModel.IP_address"),
								  Messages.getString("SwRtpEndpointTableModel.Tx_port"),
								  Messages.getString("SwRtpEndpointTableModel.Rx_port") };

    /**
     * Pixel widths by column index, parallel to COLUMNS; together they total 140+100+100 = 340.
     */
    private int [] COLUMN_WIDTH = {140, 100, 100};

    private List endpointsList;
	
	public SwRtpEndpointTableModel(List endpointsList) {
        super();
        this.endpointsList = endpointsList;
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
		if (endpointsList != null) {
        	return endpointsList.size();
        }
		return 0;
	}	
    
	public List getRtpEndpointSettings() {
		return endpointsList;
	}
	
    public void setRtpEndpointSettings(List endpointsList) {
		this.endpointsList = endpointsList;
	}
    
    public RtpEndpointSettings getRtpEndpointSettings(int row) {
    	if (endpointsList != null) {
        	return (RtpEndpointSettings)endpointsList.get(row);
        }
    	return null;
    }
    
    public void updateRtpEndpointSettings(int row, RtpEndpointSettings res) {
    	if (endpointsList != null) {
			endpointsList.set(row, res);
        }
    }

	public Object getValueAt(int rowIndex, int columnIndex) {
		String NA_VALUE = new String("--");
		
		if (endpointsList == null)
			return NA_VALUE;
		
		RtpEndpointSettings res = (RtpEndpointSettings)endpointsList.get(rowIndex);
		
		switch (columnIndex) {
			case 0: return res.getIpAddress();
			// Missing ports show as "--", but a null IP address in column 0 is returned as null; a
			// column index outside 0..2 also gives "--".
			case 1: return (res.getTxPort() == null) ? NA_VALUE : res.getTxPort();
			case 2: return (res.getRxPort() == null) ? NA_VALUE : res.getRxPort();
		}
		
		return NA_VALUE;
	}	

}
