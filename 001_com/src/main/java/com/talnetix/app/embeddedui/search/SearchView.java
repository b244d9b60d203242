/*
 * Builds a Swing search view with four action buttons across the top, a call table backed by a
 * search call-list model in the center, and a read-only notes area with three status labels at the
 * bottom. The view registers itself as the table's selection listener, so every selection change
 * rewrites the left and right labels with the selected position and row count and blanks the
 * center label. No button listeners are attached here; the buttons, table, scroll pane and center
 * label are handed out through getters. refreshSelectedTableRow makes the model repaint only the
 * selected row after its data changes.
 */
package com.talnetix.app.embeddedui.search;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.BaseView;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.table.SwCallListTable;
import com.talnetix.app.embeddedui.common.table.SwScrollPane;
import com.talnetix.app.embeddedui.common.table.SwSearchCallListModel;
import com.talnetix.app.embeddedui.common.table.SwTable;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class SearchView extends BaseView implements ListSelectionListener {

	private static final long serialVersionUID = -6214456087308917206L;

	private SwButton btnRecentCalls = new SwButton(Messages.getString("SearchView.Recent_Calls"), //$NON-NLS-1$
			"search1.gif"); //$NON-NLS-1$

	private SwButton btnSearch;

	private SwButton btnTagAll;

	private SwButton btnArchive;

	private SwCallListTable table;

	private SwScrollPane scroller;

	private JTextArea txtNotes;

	private JLabel lblLeft;

	private JLabel lblCenter;

	private JLabel lblRight;

	/**
	 * Only setTaggingOn changes this flag, and it relabels the tag button at the same time;
	 * isTaggingOn reads it back.
	 */
	private boolean taggingOn;

	/***************************************************************************
	 * Constructor
	 * 
	 **************************************************************************/
	public SearchView(final SwSearchCallListModel model, final String viewName) {
		super("SearchView", viewName); //$NON-NLS-1$

		btnRecentCalls.setPreferredSize(new Dimension(140, 29));

		btnSearch = new SwButton(Messages.getString("SearchView.Search"), //$NON-NLS-1$
				"search1.gif"); //$NON-NLS-1$
		btnSearch.setPreferredSize(new Dimension(140, 29));

		btnTagAll = new SwButton(Messages.getString("SearchView._Tag_All"), //$NON-NLS-1$
				"tag.gif"); //$NON-NLS-1$
		btnTagAll.setPreferredSize(new Dimension(140, 29));

		btnArchive = new SwButton(Messages.getString("SearchView.Archive"), //$NON-NLS-1$
				"cddrive2.gif"); //$NON-NLS-1$
		btnArchive.setPreferredSize(new Dimension(140, 29));

		table = new SwCallListTable();
		table.setModel(model);
		table.setFont(LabelGenerator.TABLE_TEXT_FONT);
		table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

		// Widths are looked up in the model by column index. This only lines up if the column
		// model built by setModel has the same count and order as the model, so the loop must come
		// after setModel.
		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++) {
			TableColumn column = table.getColumnModel().getColumn(columnIdx);
			column.setPreferredWidth(model.getColumnWidth(columnIdx));
		}
		// valueChanged does not check getValueIsAdjusting, so the labels are rewritten on
		// intermediate drag events too, not only on the final selection.
		table.getSelectionModel().addListSelectionListener(this);

		scroller = new SwScrollPane(table);
		// Rows taller than the visible area get no vertical scroll bar.
		scroller
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		// The notes area takes the view's own background, so the read-only text blends in.
		// setNotes replaces its whole text.
		txtNotes = LabelGenerator.createJTextArea("", this.getBackground()); //$NON-NLS-1$
		txtNotes.setRows(2);
		txtNotes.setColumns(40);
		txtNotes.setEditable(false);
		txtNotes.setBorder(BorderFactory.createEtchedBorder());
		txtNotes.setFont(LabelGenerator.SIZE11);

		lblLeft = new JLabel();
		lblLeft.setFont(LabelGenerator.SIZE11BOLD);

		lblCenter = new JLabel();
		lblCenter.setHorizontalAlignment(SwingConstants.CENTER);

		lblRight = new JLabel();
		lblRight.setFont(LabelGenerator.SIZE11BOLD);

		SwPanel buttonPanel = new SwPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(btnSearch);
		buttonPanel.add(btnTagAll);
		buttonPanel.add(btnArchive);
		buttonPanel.add(btnRecentCalls);

		SwPanel tablePanel = new SwPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scroller, BorderLayout.CENTER);

		SwPanel notesPanel = new SwPanel();
		notesPanel.setLayout(new BorderLayout());
		notesPanel.add(txtNotes, BorderLayout.NORTH);
		notesPanel.add(lblLeft, BorderLayout.WEST);
		notesPanel.add(lblCenter, BorderLayout.CENTER);
		notesPanel.add(lblRight, BorderLayout.EAST);

		// add all to view
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		getContentPane().add(tablePanel, BorderLayout.CENTER);
		getContentPane().add(notesPanel, BorderLayout.SOUTH);
	}

	/***************************************************************************
	 * Refresh the selected row of the table
	 * 
	 **************************************************************************/
	public void refreshSelectedTableRow() {
		// getSelectedRow returns -1 when nothing is selected, so no event fires in that case. The
		// row is a view index and is passed to the model unchanged.
		int row = table.getSelectedRow();
		if (row >= 0) {
			((SwSearchCallListModel) table.getModel()).fireTableRowsUpdated(row,
					row);
		}
	}

	// BEGIN ACCESSORS

	public SwButton getBtnRecentCalls() {
		return btnRecentCalls;
	}

	public SwButton getBtnSearch() {
		return btnSearch;
	}

	public SwButton getBtnArchive() {
		return btnArchive;
	}

	public SwButton getBtnTagAll() {
		return btnTagAll;
	}

	public SwTable getTable() {
		return table;
	}

	public SwScrollPane getScrollPane() {
		return scroller;
	}

	public JLabel getProgressLabel() {
		return lblCenter;
	}

	/**
	 * true shows the Tag All caption and false shows the Untag All caption. The flag is stored
	 * before the button is relabelled.
	 */
	public void setTaggingOn(final boolean flag) {
		taggingOn = flag;
		if (taggingOn) {
			btnTagAll.setText(Messages.getString("SearchView._Tag_All")); //$NON-NLS-1$
		} else {
			btnTagAll.setText(Messages.getString("SearchView.Untag_All")); //$NON-NLS-1$
		}
	}

	public void setNotes(String notes) {
		txtNotes.setText(notes);
	}

	public boolean isTaggingOn() {
		return taggingOn;
	}

	// END ACCESSORS

	@Override
	public void setDefaultFocus() {
		// Puts keyboard focus on the Search button, so the view opens ready to start a search.
		btnSearch.requestFocus();

	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// getMaxSelectionIndex is -1 with nothing selected, so adding 1 gives a 1-based position
		// where 0 means no selection. For example, selecting the third of 10 rows gives selection
		// 3 and count 10. With several rows selected, only the highest index is reported.
		int selection = table.getSelectionModel().getMaxSelectionIndex() + 1;
		int count = table.getRowCount();

		// Any progress text in the center label is cleared on every selection change.
		lblCenter.setText(""); //$NON-NLS-1$

		lblLeft.setText(StringUtils.printf(
				Messages.getString("SearchView.Call"), selection, count)); //$NON-NLS-1$

		lblRight.setText(StringUtils.printf(
				Messages.getString("SearchView.Listed"), count)); //$NON-NLS-1$

	}
}
