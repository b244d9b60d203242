/*
 * Provides the shared JTable look and keyboard behaviour for the table screens: single-row
 * selection in white on purple, a fixed font, no auto-resize, and the Enter key unbound. The up
 * and down arrow bindings captured in the constructor let enableArrowKeys switch row navigation
 * off and back on. displayTableCell scrolls an enclosing viewport to a cell and can select its
 * row. Losing focus clears the selection.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class SwTable extends JTable implements FocusListener {
	
	private static final long serialVersionUID = -6539208470360760097L;
	
	/**
	 * Action-map keys bound to plain Up and Down when the table was built, kept so that
	 * enableArrowKeys(true) can restore them after "none" has been bound.
	 */
	private Object upArrowActionMapKey;
	private Object downArrowActionMapKey;
	
    public SwTable() {
		super();
		
		Color purple = new Color(94,83,199);
		setSelectionBackground(purple);
		setSelectionForeground(Color.WHITE);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFont(LabelGenerator.SIZE10);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		addFocusListener(this);
		
		// disable return key
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");		
		// remember the default up and down arrow actions, so they can be restored later
		upArrowActionMapKey = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		downArrowActionMapKey = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));

	}
    
    public void enableArrowKeys(boolean enable) {
    	if (enable) {
    		//enable the up and down arrow
    		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), upArrowActionMapKey);
    		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), downArrowActionMapKey);
    	}
    	else {
    		//disable the up and down arrow
    		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
    		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
    	}
    }
    
    public void displayTableCell(int rowIdx, int colIdx, boolean selectRow) {
        if (!(getParent() instanceof JViewport)) return;
        JViewport viewport = (JViewport)getParent();
        Rectangle rect = getCellRect(rowIdx, colIdx, true);
        Rectangle viewRect = viewport.getViewRect();
        // translate the cell rectangle into viewport coordinates
        rect.setLocation(rect.x-viewRect.x,rect.y-viewRect.y);
        viewport.scrollRectToVisible(rect);
        if (selectRow && getRowSelectionAllowed()) {
            clearSelection();
            setRowSelectionInterval(rowIdx, rowIdx);
        }
    }
    
    public void displayTableRow(int rowIdx, boolean selectRow) {
    	displayTableCell(rowIdx, 0, selectRow);
    }
    
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Dropping the selection on focus loss means a table never shows a highlighted row while
	 * another component has focus.
	 */
	public void focusLost(FocusEvent e) {
		clearSelection();
	}
	
}
