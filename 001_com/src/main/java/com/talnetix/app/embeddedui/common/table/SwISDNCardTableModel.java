/*
 * Flattens an array of ISDN cards into one table row per span, across three string columns: span
 * number, line interface and port layout. getRowCount sums getSpanCount over the non-null cards.
 * setCardSpanIdx walks the cards in the same order to turn a row back into a card index and a
 * zero-based span index. It stores them in the cardIdx and spanIdx fields, which getValueAt and
 * getSpanSetting read right after the call. Span settings are looked up one-based, hence the
 * spanIdx + 1 at every lookup.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.ISDNCardSettings;
import com.talnetix.base.settings.ISDNInterfaceType;
import com.talnetix.base.settings.ISDNSpanSettings;

import javax.swing.table.AbstractTableModel;

public class SwISDNCardTableModel extends AbstractTableModel
{
	private String[]			COLUMNS		= { Messages.getString ("SwISDNCardTableModel.Span"), Messages.getString ("SwISDNCardTableModel.Interface"),
													Messages.getString ("SwISDNCardTableModel.Ports") };

	/**
	 * These widths sum to 80 + 100 + 120 = 300 pixels.
	 */
	private int[]				COLUMN_WIDTH	= { 80, 100, 120 };

	/**
	 * Null slots are skipped both when counting rows and when mapping a row to a span.
	 */
	private ISDNCardSettings[]	cardSettings;

	public SwISDNCardTableModel (ISDNCardSettings[] cardSettings)
	{
		this.cardSettings = cardSettings;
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
		// For example, cards with 2 spans, null and 1 span give 3 rows.
		int rowCnt = 0;
		for (int cardIdx = 0; cardIdx < cardSettings.length; cardIdx++)
		{
			if (cardSettings[cardIdx] != null)
			{
				rowCnt += cardSettings[cardIdx].getSpanCount ();
			}
		}
		return rowCnt;
	}

	/**
	 * Returns null when the row maps to no span.
	 */
	public ISDNSpanSettings getSpanSetting (int row)
	{
		// This call overwrites the shared cardIdx and spanIdx fields, so the check below must
		// follow it directly.
		setCardSpanIdx (row);
		if (cardIdx != -1 && spanIdx != -1)
		{
			return cardSettings[cardIdx].getSpanSettings (spanIdx + 1);
		}
		return null;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt (int row, int column)
	{
		String NA_VALUE = new String ("--");

		// Rows outside the counted range are rejected before any mapping is done.
		if (row >= getRowCount () || row < 0)
		{
			return NA_VALUE;
		}

		setCardSpanIdx (row);
		if (cardIdx == -1)
		{
			return NA_VALUE;
		}

		switch (column)
		{
			case 0:
				if (spanIdx == -1)
				{
					return NA_VALUE;
				}
				StringBuffer sb = new StringBuffer ();
				// This shows the table-wide row number from 1, not the per-card span index: with
				// two cards of 2 spans each, the first span of the second card shows 3.
				sb.append (row + 1);
				return sb.toString ();
			case 1:
				if (spanIdx == -1)
				{
					return NA_VALUE;
				}
				ISDNSpanSettings iss = cardSettings[cardIdx].getSpanSettings (spanIdx + 1);
				if (iss == null)
				{
					return NA_VALUE;
				}
				// getLineInterface() is used as an index into ISDNInterfaceType.types, so its
				// value must stay within that array.
				return ISDNInterfaceType.types[iss.getLineInterface ()].toString ();
			case 2:
				if (spanIdx == -1)
				{
					return NA_VALUE;
				}
				ISDNSpanSettings is = cardSettings[cardIdx].getSpanSettings (spanIdx + 1);
				if (is == null)
				{
					return NA_VALUE;
				}
				sb = new StringBuffer ();
				// The port count is followed by "B", then "+1D(n)" when a D port is set; 30 ports
				// with D port 16 give "30B+1D(16)", and a D port of -1 adds nothing.
				sb.append (is.getPortCnt () + "B");
				if (is.getDPort () != -1)
				{
					sb.append ("+1D(" + is.getDPort () + ")");
				}
				return sb.toString ();
		}
		return NA_VALUE;
	}

	/**
	 * Scratch results of setCardSpanIdx; they hold only the most recent mapping.
	 */
	private int	cardIdx			= -1;
	private int	spanIdx			= -1;

	/*
	 * Maps a table row to cardIdx/spanIdx; both are -1 when the row is not found.
	 */
	private void setCardSpanIdx (int row)
	{
		// Trace for cards with 2 spans, null and 1 span, looking up row 2: card 0 covers rows 0
		// and 1, card 1 is skipped, and card 2's span 0 is row 2, leaving cardIdx 2 and spanIdx 0.
		int rowIdx = -1;
		for (cardIdx = 0; cardIdx < cardSettings.length; cardIdx++)
		{
			// A null card uses up no row index here, matching getRowCount.
			if (cardSettings[cardIdx] == null)
			{
				continue;
			}
			else
			{
				for (spanIdx = 0; spanIdx < cardSettings[cardIdx].getSpanCount (); spanIdx++)
				{
					rowIdx++;
					if (rowIdx == row)
					{
						return;
					}
				}
				// Reset once a card's spans are used up, so a failed search doesn't leave a stale
				// span index.
				spanIdx = -1;
			}
		}
		// No match was found and the loop left cardIdx at the array length, so both fields are
		// reset to -1.
		cardIdx = -1;
		spanIdx = -1;
	}

}
