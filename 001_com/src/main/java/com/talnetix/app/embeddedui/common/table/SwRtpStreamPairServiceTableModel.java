/*
 * Feeds a Swing table with one row per RtpStreamPairServiceSettings, showing IP address, transmit
 * and receive UDP ports, and RTP type. The constructor keeps the caller's list reference, so the
 * list getter hands back that same list and updateStreamServiceSettings replaces an element in
 * place. A null list reports zero rows, and getValueAt then returns "--".
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;
import com.talnetix.base.settings.RtpType;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SwRtpStreamPairServiceTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -4492693214336365423L;
	
	private String [] COLUMNS = { Messages.getString("SwRtpStreamPairServiceTableModel.IP_address"),
								  Messages.getString("SwRtpStreamPairServiceTableModel.Tx_port"),
			  					  Messages.getString("SwRtpStreamPairServiceTableModel.Rx_port"),
			  					  Messages.getString("SwRtpStreamPairServiceTableModel.RTP_type") };

    /**
     * Widths in pixels for the four columns in COLUMNS order; getColumnWidth() with no argument
     * sums them to 160+120+120+160 = 560.
     */
    private int [] COLUMN_WIDTH = {160, 120, 120, 160};
	
    private List streamServiceList;
    
	public SwRtpStreamPairServiceTableModel(List streamServiceList) {
        super();
        this.streamServiceList = streamServiceList;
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
		if (streamServiceList != null) {
        	return streamServiceList.size();
        }
		return 0;
	}	
    
	public List getStreamServiceSettings() {
		return streamServiceList;
	}

    public void setStreamServiceSettings(List streamServiceList) {
		this.streamServiceList = streamServiceList;
	}
    
    /**
     * Returns null only when no list is set; an out-of-range row is left to the list's get to
     * reject.
     */
    public RtpStreamPairServiceSettings getStreamServiceSettings(int row) {
    	if (streamServiceList != null) {
        	return (RtpStreamPairServiceSettings)streamServiceList.get(row);
        }
    	return null;
    }

    public void updateStreamServiceSettings(int row, RtpStreamPairServiceSettings rss) {
    	if (streamServiceList != null) {
    		streamServiceList.set(row, rss);
        }
    }
    
	public Object getValueAt(int rowIndex, int columnIndex) {
		String NA_VALUE = new String("--");
		
		if (streamServiceList == null)
			return NA_VALUE;
		
		RtpStreamPairServiceSettings rss = (RtpStreamPairServiceSettings)streamServiceList.get(rowIndex);
		
		switch (columnIndex) {
			case 0: return rss.getIpAddress();
			case 1: return rss.getTxUdpPort();
			case 2: return rss.getRxUdpPort();
			// The RTP type is held as an index into RtpType.types, so the value from getRtpType
			// must fall within that array for this column to render.
			case 3: return RtpType.types[rss.getRtpType()].toString(); 
		}
		
		return NA_VALUE;
	}	

}
