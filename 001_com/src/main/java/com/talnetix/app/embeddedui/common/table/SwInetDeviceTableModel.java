/*
 * Shows network interfaces as a four-column table of device name, IP address, netmask and VLAN id.
 * The interface list is fetched from NetworkService once, when the model is built. Rows are read
 * through getInetInterface, which yields null for a row outside the list, so getValueAt returns
 * null instead of throwing. setInetInterface replaces an entry in that same list.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.services.NetworkService;
import com.talnetix.base.settings.InetInterface;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SwInetDeviceTableModel extends AbstractTableModel
{
	private static final long		serialVersionUID	= -7789485944404701690L;

	private String[]				COLUMNS				= { Messages.getString ("SwInetDeviceTableModel.Device"), Messages.getString ("SwInetDeviceTableModel.IP_address"),
																	Messages.getString ("SwInetDeviceTableModel.Netmask"), Messages.getString ("SwInetDeviceTableModel.VlanId") };
	/**
	 * These widths sum to 100 + 140 + 140 + 80 = 460 pixels.
	 */
	private int[]					COLUMN_WIDTH		= { 100, 140, 140, 80 };

	/**
	 * Taken from NetworkService when the model is built; the model never fetches it again.
	 */
	private List	inetInterfaceList	= NetworkService.getInstance ().getInetInterfaces ();

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount ()
	{
		return inetInterfaceList.size ();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount ()
	{
		return COLUMNS.length;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass (int columnIndex)
	{
		return String.class;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName (int columnIndex)
	{
		return COLUMNS[columnIndex];
	}

	public int getColumnWidth (int columnIndex)
	{
		return COLUMN_WIDTH[columnIndex];
	}

	public int getColumnWidth ()
	{
		int width = 0;
		for (int columnIdx = 0; columnIdx < COLUMN_WIDTH.length; columnIdx++)
		{
			width += COLUMN_WIDTH[columnIdx];
		}
		return width;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt (int row, int column)
	{
		InetInterface inetInterface = getInetInterface (row);
		if (inetInterface == null)
		{
			return null;
		}

		switch (column)
		{
			case 0:
				// Each entry pairs a name prefix with a display name. The first prefix that starts
				// the interface name wins, so entry order matters. An unmatched name is shown as
				// it is.
				String[][] connName = EmbedConstants.getLAN_CONNECTOR_NAME ();
				for (int i = 0; i < connName.length; i++)
				{
					String iName = inetInterface.getName ();
					if (iName.startsWith (connName[i][0]))
					{
						return connName[i][1];
					}
				}
				return inetInterface.getName ();
			case 1:
				String ipAddress = inetInterface.getIpAddress ();
				if (ipAddress == null)
				{
					ipAddress = "0.0.0.0";
				}
				return ipAddress;
			case 2:
				ipAddress = inetInterface.getNetmask ();
				if (ipAddress == null)
				{
					ipAddress = "0.0.0.0";
				}
				return ipAddress;
			case 3:
				return inetInterface.getVlanId ();
		}

		return null;
	}

	public InetInterface getInetInterface (int row)
	{
		// An out-of-range row is caught and turned into a null result.
		try
		{
			return (InetInterface) inetInterfaceList.get (row);
		}
		catch (IndexOutOfBoundsException e)
		{
		}

		return null;
	}

	public void setInetInterface (int row, InetInterface inetInterface)
	{
		// No table event is fired here, so callers must refresh the view; a row outside the list
		// throws from List.set.
		inetInterfaceList.set (row, inetInterface);
	}

}
