package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.os.DiskReportEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the report of one disk, a list of DiskReportEntry: one row per line, the
 * attribute and its value.
 */
public class SwDiskReportModel extends AbstractTableModel
{
	private static final long	serialVersionUID	= -7207213939934766466L;

	private String[]			COLUMNS				= { Messages.getString ("SwDiskReportModel.Attribute"),
															Messages.getString ("SwDiskReportModel.Value") };

	/**
	 * One width per entry in COLUMNS, in the same order.
	 */
	private int[]				COLUMN_WIDTH		= { 220, 200 };

	private List				diskReport			= new ArrayList ();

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

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount ()
	{
		return diskReport.size ();
	}

	/**
	 * A null report, as SystemInfo.getDiskReport gives when the report fails, empties the table.
	 * No table event is fired here.
	 */
	public void setDiskReport (List diskReport)
	{
		if (diskReport == null)
		{
			this.diskReport = new ArrayList ();
		}
		else
		{
			this.diskReport = diskReport;
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt (int rowIndex, int columnIndex)
	{
		DiskReportEntry dre = (DiskReportEntry) diskReport.get (rowIndex);
		if (dre == null)
		{
			return "--";
		}
		switch (columnIndex)
		{
			case 0:
				return dre.getAttribute ();
			case 1:
				return dre.getValue ();
		}
		return "--";
	}
}
