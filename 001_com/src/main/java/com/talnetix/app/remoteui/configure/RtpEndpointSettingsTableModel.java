/*
 * Presents a list of RTP endpoint settings as three read-only text columns: IP address, transmit
 * port and receive port. The list is stored as given, not copied, and may be null, which the model
 * treats as zero rows. setRtpEndpointSettings and updateRtpEndpointSettings fire no change events,
 * so callers must call fireTableDataChanged afterwards; only clear fires one itself.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.RtpEndpointSettings;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for RTP endpoint settings.
 */
public class RtpEndpointSettingsTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = -5311154432499962212L;
    /**
     * Column headers are read from the message bundle when the model is built, and their order
     * sets the column indexes used in getValueAt.
     */
    private String[] COLUMNS = { Messages.getString("SwRtpEndpointTableModel.IP_address"), //$NON-NLS-1$
            Messages.getString("SwRtpEndpointTableModel.Tx_port"), //$NON-NLS-1$
            Messages.getString("SwRtpEndpointTableModel.Rx_port") //$NON-NLS-1$
    };
    private List endpointsList = null;	// RtpEndpointSettings list

    public void clear()
    {
        endpointsList = null;
        fireTableDataChanged();
    }

    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    public Class getColumnClass(int columnIndex)
    {
        return String.class;
    }

    public String getColumnName(int columnIndex)
    {
        return COLUMNS[columnIndex];
    }

    public int getRowCount()
    {
        if (endpointsList != null) {
            return endpointsList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the live list, so changes made to it alter the rows shown once a change event is
     * fired.
     */
    public List getRtpEndpointSettings()
    {
        return endpointsList;
    }

    public void setRtpEndpointSettings(List endpointsList)
    {
        this.endpointsList = endpointsList;
    }

    public RtpEndpointSettings getRtpEndpointSettings(int row)
    {
        if (endpointsList != null) {
            return (RtpEndpointSettings) endpointsList.get(row);
        } else {
            return null;
        }
    }

    /**
     * Replaces one row in place; with no list it does nothing.
     */
    public void updateRtpEndpointSettings(int row, RtpEndpointSettings res)
    {
        if (endpointsList != null) {
            endpointsList.set(row, res);
        }
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A null list gives "--" for every cell, and an unknown column index also gives "--". The
        // IP address is returned as stored, while a missing transmit or receive port shows as
        // "--".
        String NA_VALUE = new String("--"); //$NON-NLS-1$

        if (endpointsList == null) {
            return NA_VALUE;
        }
        
        RtpEndpointSettings res = (RtpEndpointSettings) endpointsList.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return res.getIpAddress();

            case 1:
                return (res.getTxPort() == null) ? NA_VALUE : res.getTxPort();

            case 2:
                return (res.getRxPort() == null) ? NA_VALUE : res.getRxPort();

            default:
                return NA_VALUE;
        }
    }
}
