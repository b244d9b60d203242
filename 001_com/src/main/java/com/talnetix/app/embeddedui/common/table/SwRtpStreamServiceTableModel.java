/*
 * Supplies a three-column Swing table (address, UDP port and RTP type) from a caller-supplied list
 * of RtpStreamServiceSettings, one row per element. Rows are read on demand through getRowCount
 * and getValueAt. The list is shared with the caller through the getter, the setter and
 * updateStreamServiceSettings, which writes a replacement element at a given row. With no list
 * set, the table is empty and every cell lookup yields "--".
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.RtpStreamServiceSettings;
import com.talnetix.base.settings.RtpType;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SwRtpStreamServiceTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 4106332902258302656L;
	
	private String [] COLUMNS = { Messages.getString("SwRtpStreamServiceTableModel.IP_address"),
								  Messages.getString("SwRtpStreamServiceTableModel.UDP_port"),
			  				      Messages.getString("SwRtpStreamServiceTableModel.RTP_type") };

    /**
     * Column widths in pixels, matched by index to COLUMNS; together they total 160+120+160 = 440.
     */
    private int [] COLUMN_WIDTH = {160, 120, 160};
	
    private List streamServiceList;
    
	public SwRtpStreamServiceTableModel(List streamServiceList) {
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
    
    public RtpStreamServiceSettings getStreamServiceSettings(int row) {
    	if (streamServiceList != null) {
        	return (RtpStreamServiceSettings)streamServiceList.get(row);
        }
    	return null;
    }

    /**
     * Does nothing when no list is set, so an update made before a list is supplied is dropped
     * without notice.
     */
    public void updateStreamServiceSettings(int row, RtpStreamServiceSettings rss) {
    	if (streamServiceList != null) {
    		streamServiceList.set(row, rss);
        }
    }
    
	public Object getValueAt(int rowIndex, int columnIndex) {
		String NA_VALUE = new String("--");
		
		if (streamServiceList == null)
			return NA_VALUE;
		
		RtpStreamServiceSettings rss = (RtpStreamServiceSettings)streamServiceList.get(rowIndex);
		
		switch (columnIndex) {
			// A stream with a multicast address shows that address; the unicast IP address appears
			// only when the multicast address is null.
			case 0: return (rss.getMulticastAddress() == null ? rss.getIpAddress() : rss.getMulticastAddress());
			case 1: return rss.getUdpPort();
			case 2: return RtpType.types[rss.getRtpType()].toString(); 
		}
		
		return NA_VALUE;
	}	

}
