package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.AnalogChannelSettings;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the list of AnalogChannelSettings, one row per channel. The list is kept as
 * given, not copied, so changes made through the model change the caller's list.
 */
public class SwChannelSettingTableModel extends AbstractTableModel
{
	private static final long	serialVersionUID	= 2210793612598373346L;

	private String[]			COLUMNS				= { Messages.getString ("SwChannelSettingTableModel.Channel"),
															Messages.getString ("SwChannelSettingTableModel.Trigger"),
															Messages.getString ("SwChannelSettingTableModel.Beep"),
															Messages.getString ("SwChannelSettingTableModel.Dtmf"),
															Messages.getString ("SwChannelSettingTableModel.VOX_timeout"),
															Messages.getString ("SwChannelSettingTableModel.Extension") };

	/**
	 * One width per entry in COLUMNS, in the same order; 460 in all.
	 */
	private int[]				COLUMN_WIDTH		= { 60, 90, 80, 60, 80, 90 };

	private List				settingsList;

	/**
	 * @param settingsList List of AnalogChannelSettings; null gives an empty table.
	 */
	public SwChannelSettingTableModel (List settingsList)
	{
		this.settingsList = settingsList;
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

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount ()
	{
		if (settingsList == null)
		{
			return 0;
		}
		return settingsList.size ();
	}

	/**
	 * @return AnalogChannelSettings The settings of the row, or null with no list.
	 */
	public AnalogChannelSettings getChannelSettings (int row)
	{
		if (settingsList == null)
		{
			return null;
		}
		return (AnalogChannelSettings) settingsList.get (row);
	}

	/**
	 * @return List The whole list, as given to the constructor.
	 */
	public List getChannelSettings ()
	{
		return settingsList;
	}

	/**
	 * Replaces the settings of a row. No table event is fired here.
	 */
	public void updateChannelSettings (int row, AnalogChannelSettings cs)
	{
		if (settingsList != null)
		{
			settingsList.set (row, cs);
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt (int row, int column)
	{
		String NA_VALUE = new String ("--");

		if (settingsList == null)
		{
			return NA_VALUE;
		}

		AnalogChannelSettings cs = (AnalogChannelSettings) settingsList.get (row);
		switch (column)
		{
			case 0:
				return String.valueOf (cs.getId ());
			case 1:
				return cs.getTrigger () == null ? NA_VALUE : cs.getTrigger ().toString ();
			case 2:
				return cs.getBeepLevel () == null ? NA_VALUE : cs.getBeepLevel ().toString ();
			case 3:
				return cs.getDetectDtmf () ? Messages.getString ("EmbedConstants.Detect_dtmf_on") : Messages.getString ("EmbedConstants.Detect_dtmf_off");
			case 4:
				return String.valueOf (cs.getVoxTimeout ());
			case 5:
				return cs.getExtension () == null ? NA_VALUE : cs.getExtension ();
		}
		return NA_VALUE;
	}
}
