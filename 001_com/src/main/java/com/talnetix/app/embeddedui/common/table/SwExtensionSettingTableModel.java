/*
 * Presents the extension recording settings of one ExtensionConfiguration as a five-column string
 * table. Row count and cells are read live from the configuration on every call, so the model
 * keeps no copy of the entries. getValueAt formats each ExtensionRecordingSettings into extension,
 * description, localized monitoring state, rod mode text and phone-key pair. Headers and pixel
 * widths are parallel arrays indexed by column, and getColumnWidth() sums them.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;

import javax.swing.table.AbstractTableModel;

public class SwExtensionSettingTableModel extends AbstractTableModel
{
	private static final long			serialVersionUID	= 4453004806294586188L;

	/**
	 * The order here must match the case numbers in getValueAt and the entries of COLUMN_WIDTH.
	 */
	private String[]					COLUMNS				= { Messages.getString ("ExtensionSettingsTable.Extension"),
																	Messages.getString ("ExtensionSettingsTable.Description"),
																	Messages.getString ("ExtensionSettingsTable.Monitoring"),
																	Messages.getString ("ExtensionSettingsTable.RodMode"),
																	Messages.getString ("ExtensionSettingsTable.RodPhoneKey") };

	/**
	 * These widths sum to 100 + 110 + 100 + 100 + 110 = 520 pixels.
	 */
	private int[]						COLUMN_WIDTH		= { 100, 110, 100, 100, 110 };

	private ExtensionConfiguration	ec;

	/**
	 * A null configuration is accepted and gives zero rows.
	 */
	public SwExtensionSettingTableModel (ExtensionConfiguration ec)
	{
		this.ec = ec;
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
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount ()
	{
		if (ec == null)
			return 0;

		return ec.getExtensionRecordingSettingsList ().size ();
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt (int row, int column)
	{
		String NA_VALUE = new String ("--");

		// Returns an empty string rather than "--" when there is no configuration or it has no
		// entries, so those cells render blank.
		if (ec == null)
			return "";

		if (ec.getExtensionRecordingSettingsList ().size () == 0)
			return "";

		// The row goes straight to the configuration's lookup, with no range check here.
		ExtensionRecordingSettings es = ec.getExtensionRecordingSettings (row);
		switch (column)
		{
			case 0:
				return es.getExtension ();
			case 1:
				return es.getDescription ();
			case 2:
				return es.isMonitoringEnabled () ? Messages.getString ("ExtensionSettingsTable.Enabled") : Messages.getString ("ExtensionSettingsTable.Disabled");
			case 3:
				return es.getRodMode ().toString ();
			case 4:
				// With phone keys enabled, the start and stop keys are joined by " | ", so keys
				// "*1" and "*2" give "*1 | *2"; otherwise the cell shows the localized Disabled
				// text.
				if (es.isEnablePhoneKeys ())
				{
					return es.getStartRecordingPhoneKey () + " | " + es.getStopRecordingPhoneKey ();
				}
				return Messages.getString ("ExtensionSettingsTable.Disabled");
		}
		// Reached only for a column index outside 0 to 4.
		return NA_VALUE;
	}
}
