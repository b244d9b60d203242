package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.RtpStreamServiceSettings;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * RTP stream service table model.
 */
public class RtpStreamServiceTableModel extends AbstractTableModel {	
	private static final long serialVersionUID = 538074705576631087L;
	private String[] COLUMNS = {
		Messages.getString("SwRtpStreamServiceTableModel.IP_address"), //$NON-NLS-1$
		Messages.getString("SwRtpStreamServiceTableModel.UDP_port") //$NON-NLS-1$
	};	
	/**
	 * Null stands for no data: zero rows and "--" cell values.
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
	
	/** Returns the list of RTP stream services. */
	public List getStreamServiceSettings() {
		// The live list is returned; changes callers make to it take effect in the table after a
		// change event.
		return streamServiceList;
	}
	
	/** Sets the list of RTP stream services. */
	public void setStreamServiceSettings(List streamServiceList) {
		// Stored without copying and without firing an event.
		this.streamServiceList = streamServiceList;
	}
	
	/** Returns stream service settings for a given row. */
	public RtpStreamServiceSettings getStreamServiceSettings(int row) {
		if (streamServiceList != null) {
			// A row out of range throws; null is returned only when there is no list.
			return (RtpStreamServiceSettings)streamServiceList.get(row);
		} else {
			return null;
		}
	}
	
	/** Updates stream service settings. */
	public void updateStreamServiceSettings(int row, RtpStreamServiceSettings rss) {
		// Does nothing without a list, and fires no event.
		if (streamServiceList != null) {
			streamServiceList.set(row, rss);
		}		
	}

	/** Returns the table value at a given cell location. */
	public Object getValueAt(int rowIndex, int columnIndex) {
		String NA_VALUE = new String("--"); //$NON-NLS-1$
		
		if (streamServiceList == null)
			return NA_VALUE;
		
		RtpStreamServiceSettings rss = (RtpStreamServiceSettings)streamServiceList.get(rowIndex);
		
		switch (columnIndex) {
		case 0: // IP address
			return rss.getIpAddress();
		case 1: // UDP port
			// Column type says String, but the value is whatever getUdpPort returns.
			return rss.getUdpPort();
		default:
			return NA_VALUE;
		}
	}
}
