package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * RTP stream pair table model.
 */
public class RtpStreamPairServiceTableModel extends AbstractTableModel {		
	private static final long serialVersionUID = 944980799976985060L;
	private String[] COLUMNS = {
		Messages.getString("SwRtpStreamPairServiceTableModel.IP_address"), //$NON-NLS-1$
		Messages.getString("SwRtpStreamPairServiceTableModel.Tx_port"), //$NON-NLS-1$
		Messages.getString("SwRtpStreamPairServiceTableModel.Rx_port") //$NON-NLS-1$
	};	
	/**
	 * Null means no data; the table then shows zero rows.
	 */
	private List streamServiceList = null;
	
	/** Clears all. */
	public void clear() {
		streamServiceList = null;
		this.fireTableDataChanged();
	}
	
	/** Returns the number of table columns. */
	public int getColumnCount() {
		return COLUMNS.length;
	}

	/** Returns the column type. */
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	/** Returns the column title. */
	public String getColumnName(int columnIndex) {
		return COLUMNS[columnIndex];
	}

	/** Returns the number of table rows. */
	public int getRowCount() {
		if (streamServiceList != null) {
			return streamServiceList.size();
		} else {
			return 0;
		}
	}
	
	/** Returns the list of RTP stream pair services. */
	public List getStreamServiceSettings() {
		// Returns the live list, not a copy; callers change it in place.
		return streamServiceList;
	}
	
	/** Sets the list of RTP stream pair services. */
	public void setStreamServiceSettings(List streamServiceList) {
		// The list is stored by reference and no change event is fired; callers must call
		// fireTableDataChanged themselves.
		this.streamServiceList = streamServiceList;
	}
	
	/** Returns stream service settings for a given row. */
	public RtpStreamPairServiceSettings getStreamServiceSettings(int row) {
		if (streamServiceList != null) {
			// An out-of-range row throws instead of returning null; null is only returned when
			// there is no list.
			return (RtpStreamPairServiceSettings)streamServiceList.get(row);
		} else {
			return null;
		}
	}
	
	/** Updates stream service settings. */
    public void updateStreamServiceSettings(int row, RtpStreamPairServiceSettings rss) {
    	if (streamServiceList != null) {
    	    streamServiceList.set(row, rss);
    	}
    }

	/** Returns the table value at a given cell location. */
	public Object getValueAt(int rowIndex, int columnIndex) {
		String NA_VALUE = new String("--"); //$NON-NLS-1$
		
		// Only reached when there are rows, since getRowCount is 0 with a null list.
		if (streamServiceList == null)
			return NA_VALUE;
		
		RtpStreamPairServiceSettings rss = (RtpStreamPairServiceSettings)streamServiceList.get(rowIndex);
		
		switch (columnIndex) {
		case 0: // IP address
			return rss.getIpAddress();
		case 1: // TX port
			// Declared column type is String; the port is returned exactly as the settings object
			// gives it.
			return rss.getTxUdpPort();
		case 2: // RX port
			return rss.getRxUdpPort();
		default:
			return NA_VALUE;
		}
	}
}
