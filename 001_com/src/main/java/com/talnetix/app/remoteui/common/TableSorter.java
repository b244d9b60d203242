package com.talnetix.app.remoteui.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model sorted by one column. Clicking a column header
 * sorts by that column ascending, a second click descending and a third click restores the model
 * order. View rows map to model rows through modelIndex.
 */
public class TableSorter extends AbstractTableModel
{
	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	private TableModel tableModel;
	private JTableHeader tableHeader;
	private int sortingColumn = -1;
	private int sortingStatus = NOT_SORTED;
	private boolean disableClicks = false;

	/**
	 * viewToModel[viewRow] is the model row; null until it is next needed.
	 */
	private int[] viewToModel;

	private MouseListener mouseListener = new MouseAdapter()
	{
		public void mouseClicked(MouseEvent e)
		{
			handleHeaderClick(e);
		}
	};

	private TableModelListener tableModelListener = new TableModelListener()
	{
		public void tableChanged(TableModelEvent e)
		{
			handleModelChanged(e);
		}
	};

	public TableSorter()
	{
	}

	public void setTableModel(TableModel model)
	{
		if (tableModel != null)
			tableModel.removeTableModelListener(tableModelListener);
		tableModel = model;
		if (tableModel != null)
			tableModel.addTableModelListener(tableModelListener);
		viewToModel = null;
		fireTableStructureChanged();
	}

	/**
	 * Header clicks sort the table; the previous header, if any, stops doing so.
	 */
	public void setTableHeader(JTableHeader header)
	{
		if (tableHeader != null)
			tableHeader.removeMouseListener(mouseListener);
		tableHeader = header;
		if (tableHeader != null)
			tableHeader.addMouseListener(mouseListener);
	}

	/**
	 * While disabled, header clicks leave the order as it is (e.g. while a call is playing).
	 */
	public void setDisableClicks(boolean disable)
	{
		disableClicks = disable;
	}

	/**
	 * Back to the order of the underlying model.
	 */
	public void cancelSorting()
	{
		sortingColumn = -1;
		sortingStatus = NOT_SORTED;
		sortingChanged();
	}

	public int modelIndex(int viewIndex)
	{
		return getViewToModel()[viewIndex];
	}

	private void sortingChanged()
	{
		viewToModel = null;
		fireTableDataChanged();
		if (tableHeader != null)
			tableHeader.repaint();
	}

	private int[] getViewToModel()
	{
		if (viewToModel == null)
		{
			int rowCount = (tableModel == null) ? 0 : tableModel.getRowCount();
			Integer[] rows = new Integer[rowCount];
			for (int i = 0; i < rowCount; i++)
				rows[i] = Integer.valueOf(i);

			if (sortingStatus != NOT_SORTED && sortingColumn >= 0
					&& sortingColumn < tableModel.getColumnCount())
			{
				Arrays.sort(rows, new Comparator<Integer>()
				{
					public int compare(Integer row1, Integer row2)
					{
						return sortingStatus * compareValues(
								tableModel.getValueAt(row1.intValue(), sortingColumn),
								tableModel.getValueAt(row2.intValue(), sortingColumn));
					}
				});
			}

			viewToModel = new int[rowCount];
			for (int i = 0; i < rowCount; i++)
				viewToModel[i] = rows[i].intValue();
		}
		return viewToModel;
	}

	/**
	 * Nulls sort first; values of one Comparable class compare naturally, others by their text.
	 */
	private static int compareValues(Object o1, Object o2)
	{
		if (o1 == null)
			return (o2 == null) ? 0 : -1;
		if (o2 == null)
			return 1;
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
			return ((Comparable) o1).compareTo(o2);
		return o1.toString().compareTo(o2.toString());
	}

	private void handleHeaderClick(MouseEvent e)
	{
		if (disableClicks || tableHeader == null || tableHeader.getTable() == null)
			return;
		int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
		if (viewColumn < 0)
			return;
		int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);

		if (column == sortingColumn)
		{
			// ascending -> descending -> not sorted
			sortingStatus = (sortingStatus == ASCENDING) ? DESCENDING
					: (sortingStatus == DESCENDING) ? NOT_SORTED : ASCENDING;
		}
		else
		{
			sortingColumn = column;
			sortingStatus = ASCENDING;
		}
		if (sortingStatus == NOT_SORTED)
			sortingColumn = -1;
		sortingChanged();
	}

	private void handleModelChanged(TableModelEvent e)
	{
		viewToModel = null;
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
		{
			// new columns: the sort column may no longer exist
			sortingColumn = -1;
			sortingStatus = NOT_SORTED;
			fireTableStructureChanged();
		}
		else if (sortingStatus == NOT_SORTED)
		{
			// rows are in model order, so the event applies as it is
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(),
					e.getColumn(), e.getType()));
		}
		else
		{
			fireTableDataChanged();
		}
	}

	public int getRowCount()
	{
		return (tableModel == null) ? 0 : tableModel.getRowCount();
	}

	public int getColumnCount()
	{
		return (tableModel == null) ? 0 : tableModel.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column)
	{
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object aValue, int row, int column)
	{
		tableModel.setValueAt(aValue, modelIndex(row), column);
	}
}
