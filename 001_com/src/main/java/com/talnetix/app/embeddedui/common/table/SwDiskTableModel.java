/*
 * Adapts a list of DiskInfo objects to a five-column Swing table model whose cells are all
 * strings. setDiskInfo swaps in the backing list, and getRowCount follows that list's size.
 * getValueAt turns each disk's type code and flags into localized labels from Messages, and falls
 * back to "--" where a cell doesn't apply. Headers and pixel widths are parallel arrays indexed by
 * column, and getColumnWidth() sums the widths so a caller can size the whole table.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.os.DiskInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SwDiskTableModel extends AbstractTableModel
{
	private static final long		serialVersionUID	= -30869116866826345L;

	/**
	 * Headers are looked up through Messages once per instance; their order must match the case
	 * numbers in getValueAt and the entries of COLUMN_WIDTH.
	 */
	private String[]				COLUMNS				= { Messages.getString ("SwDiskTableModel.ID"), Messages.getString ("SwDiskTableModel.Type"),
																	Messages.getString ("SwDiskTableModel.Health"), Messages.getString ("SwDiskTableModel.Is_Bootable"),
																	Messages.getString ("SwDiskTableModel.In_RAID") };
	/**
	 * Pixel widths in COLUMNS order; getColumnWidth() returns their sum, 180 + 4 * 80 = 500.
	 */
	private int[]					COLUMN_WIDTH		= { 180, 80, 80, 80, 80 };

	/**
	 * getDiskInfo(int) and getValueAt cast each element to DiskInfo, so the list should hold only
	 * DiskInfo objects or nulls.
	 */
	private List	diskInfoList	= new ArrayList ();

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount ()
	{
		return COLUMNS.length;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass (int columnIndex)
	{
		return String.class;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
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
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount ()
	{
		if (diskInfoList != null)
		{
			return diskInfoList.size ();
		}

		return 0;
	}

	/**
	 * A null argument becomes an empty list, so the field stays non-null. The given list is kept
	 * by reference, not copied. No table event is fired here, so the caller must trigger a
	 * repaint.
	 */
	public void setDiskInfo (List diskInfoList)
	{
		if (diskInfoList == null)
		{
			this.diskInfoList = new ArrayList ();
		}
		else
		{
			this.diskInfoList = diskInfoList;
		}
	}

	public List getDiskInfo ()
	{
		return diskInfoList;
	}

	/**
	 * A row maps straight onto a list position; a row outside the list throws as List.get does.
	 */
	public DiskInfo getDiskInfo (int row)
	{
		if (diskInfoList != null)
		{
			return (DiskInfo) diskInfoList.get (row);
		}

		return null;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt (int rowIndex, int columnIndex)
	{
		// Placeholder for a null disk entry, an unknown type code, or a column that doesn't apply
		// to the disk's type.
		String NA_VALUE = new String ("--");

		if (diskInfoList == null)
		{
			return NA_VALUE;
		}

		DiskInfo di = (DiskInfo) diskInfoList.get (rowIndex);
		if (di == null)
		{
			return NA_VALUE;
		}

		// Disk types: 1 = SATA, 2 = USB, 3 = replica
		switch (columnIndex)
		{
			case 0:
				return di.getDiskId ();
			case 1:
				// A type code other than 1, 2 or 3 falls out of this inner switch to the
				// placeholder.
				switch (di.getDiskType ())
				{
					case 1:
						return Messages.getString ("SwDiskTableModel.SATA");
					case 2:
						return Messages.getString ("SwDiskTableModel.USB");
					case 3:
						return Messages.getString ("SwDiskTableModel.Replica");
				}

				return NA_VALUE;
			case 2:
				// Health is shown only for type codes 1 and 3, so a type 2 disk gets "--".
				if (di.getDiskType () == 1 || di.getDiskType () == 3)
				{
					if (di.isHealthy ())
					{
						return Messages.getString ("SwDiskTableModel.Healthy");
					}
					return Messages.getString ("SwDiskTableModel.Not_Healthy");
				}
				return NA_VALUE;
			case 3:
				// The bootable and RAID columns apply only to type 1; a type 3 disk, for example,
				// shows its health but "--" here and in column 4.
				if (di.getDiskType () == 1)
				{
					if (di.isBootable ())
					{
						return Messages.getString ("SwDiskTableModel.Bootable");
					}
					return Messages.getString ("SwDiskTableModel.Not_Bootable");
				}
				return NA_VALUE;
			case 4:
				if (di.getDiskType () == 1)
				{
					if (di.isInRaid ())
					{
						return Messages.getString ("SwDiskTableModel.RAID_Member");
					}
					return Messages.getString ("SwDiskTableModel.Not_RAID_Member");
				}
				return NA_VALUE;
		}

		return NA_VALUE;
	}

}
