package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.recordings.RecordingDisplayStatus;
import com.talnetix.base.util.DateTimeFormatter;

import javax.swing.table.AbstractTableModel;

/**
 * Base model of the call tables: one row per recording, the columns are the same for every call
 * list. Subclasses say where the recordings come from through getRowCount and getRecording.
 */
public abstract class SwCallListModel extends AbstractTableModel
{
	private static final long	serialVersionUID	= -4961683400254651722L;

	public static final int		DATE				= 0;
	public static final int		TIME				= 1;
	public static final int		LENGTH				= 2;
	public static final int		CHANNEL				= 3;
	public static final int		NUMBER				= 4;
	public static final int		DIRECTION			= 5;
	public static final int		STATUS				= 6;

	private String[]			COLUMNS				= { Messages.getString ("SwCallListModel.Date"),
															Messages.getString ("SwCallListModel.Time"),
															Messages.getString ("SwCallListModel.Length"),
															Messages.getString ("SwCallListModel.Channel"),
															Messages.getString ("SwCallListModel.Number"),
															Messages.getString ("SwCallListModel.Direction"),
															Messages.getString ("SwCallListModel.Status") };

	/**
	 * One width per entry in COLUMNS, in the same order.
	 */
	private int[]				COLUMN_WIDTH		= { 85, 70, 65, 40, 130, 80, 90 };

	/**
	 * @param row The table row.
	 * @return Recording The recording shown in the row, or null if there is none.
	 */
	public abstract Recording getRecording (int row);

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
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt (int row, int column)
	{
		Recording rec = getRecording (row);
		// The list may change between the row count and this call; such a row shows empty.
		if (rec == null)
		{
			return "";
		}

		switch (column)
		{
			case DATE:
				return DateTimeFormatter.getPrintableDateFormat ().format (rec.getStartDateTime ());
			case TIME:
				return DateTimeFormatter.getFormattedTime (rec.getStartDateTime (), false);
			case LENGTH:
				return rec.getDisplayCallLength ();
			case CHANNEL:
				return String.valueOf (rec.getChannelNumber ());
			case NUMBER:
				return checkNull (rec.getRawToCli ());
			case DIRECTION:
				return CallDirection.lookup (rec.getCallDirection ()).toString ();
			case STATUS:
				return new RecordingDisplayStatus (rec).getDisplayStatus ();
		}
		return "";
	}

	private String checkNull (String s)
	{
		if (s == null || s.equals ("null"))
		{
			return "";
		}
		return s;
	}
}
