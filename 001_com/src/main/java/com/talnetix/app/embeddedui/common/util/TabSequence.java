package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.embeddedui.common.SwButton;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;

/**
 * TabSequence.
 * <p>
 * This technical class implements a tab sequence to move focus  
 * between components on displays.
 *
 */
public class TabSequence {

    /**
     * Holds components in focus order; add skips null, so every entry is a non-null Component.
     */
    private Vector list;
    private boolean reachTableLimit = false;


    /**
     * Constructor.
     */
    public TabSequence() {
        list = new Vector();
    }


    /**
     * Add component to this Tab Sequence.
     * 
     * @param c the component to add
     */
    public void add(Component c) {
        if (c != null) {
            list.add(c);
        }
    }

    
    /**
     * Hook so a component can ask if the other component has the focus.
     * Returns false if component is not part of Tab Sequence.
     * 
     * @param c the component to ask for
     * @return true if component has focus
     */
    public boolean hasFocus(Component c) {
        for (int i=0;i<list.size();i++) {
            // Matches by identity, so a component counts only if this exact instance was added.
            if (c == (Component)list.get(i)) {
                return c.hasFocus();
            }
        }        
        return false;
    }

    
    /** 
     * Get component with focus from Tab Sequence.
     * If no component has focus, null is returned.
     * 
     * @return Component with focus, null if no component has focus.
     */
    public Component getFocusedComponent() {
        for (int i=0;i<list.size();i++) {
            if (((Component)list.get(i)).hasFocus()) {
                return (Component)list.get(i);
            }
        }
        return null;
    }
    

    /**
     * Tab to first component in Tab Sequence.
     */
    public void tabToFirst() {
        ((Component)list.get(0)).requestFocus();
    }


    /**
     * Tab to last component in Tab Sequence.
     */
    public void tabToLast() {
        ((Component)list.lastElement()).requestFocus();
    }


    /**
     * Tab to a certain component in Tab Sequence.
     * 
     * @param c the component to tab to
     */
    public void tabTo(Component c) {
        // Calls equals on c, so c must not be null.
        if (c.equals(getFocusedComponent())) {
            return; // we have nothing to do
        }
        // A component outside the sequence or disabled is ignored and focus stays where it is.
        if (list.contains(c)) {
            if (c.isEnabled()) {
                c.requestFocus();
            }
        }        
    }

    
    /**
     * Tab Down one component.
     */
    public void tabDown() {
        boolean findNextEnabledComponent = false;
        for (int i=0;i<list.size();i++) {
            Component c = (Component)list.get(i);
            // Once the next candidate is disabled, the flag makes each following entry be tried in
            // turn until an enabled one is found.
            if (c.hasFocus() || findNextEnabledComponent == true) {
                // Is this a table?
                if (c instanceof JTable) {
                    JTable tbl = (JTable)c;
                    int selection = tbl.getSelectedRow();
                    // On the last row the selection is cleared and focus leaves the table; on any
                    // other row, or with none selected (-1), Down stays in the table for its own
                    // row handling.
                    if (selection == tbl.getRowCount()-1) {
                        if (tbl.getRowCount() > 0) {
                            tbl.getSelectionModel().clearSelection();
                        }
                    }
                    else {
                        if (tbl.getRowCount() > 0) {
                            return;
                        }
                    }
                }
                // Focus not on table (or selectable table) - go to next component
                if (i == list.size()-1) {
                    // wrap around to the first component
                    i=-1;               
                }
                // With i reset to -1 at the end, i+1 is 0, so focus wraps to the first component.
                Component nextComponent = (Component)list.get(i+1);
                if (nextComponent.isEnabled()) {
                    nextComponent.requestFocus();
                    if (nextComponent instanceof JTable) {
                        JTable tbl = (JTable)nextComponent;
                        if (tbl.getRowCount() > 0) {
                            // Entering a table from above selects its first row.
                            tbl.changeSelection(0,0,false,false);
                        }
                    }
                    return;
                }
                else {
                    findNextEnabledComponent = true;
                }
            }
        }
        // Reached when nothing in the sequence has focus or the scan ends without focusing
        // anything; list.get(0) fails on an empty sequence.
        tabToFirst();
    }

    
    /**
     * Tab Up one component.
     */
    public void tabUp() {
        boolean findNextEnabledComponent = false;
        for (int i=list.size()-1;i>=0;i--) {
            Component c = (Component)list.get(i);
            if (c.hasFocus()  || findNextEnabledComponent == true) {
                if (c instanceof JTable) {
                    JTable tbl = (JTable)c;
                    int selection = tbl.getSelectedRow();
                    // On a table with rows, Up stays in the table unless row 0 or no row is
                    // selected.
                    if (tbl.getRowCount() > 0) {
                        if (selection > 0) {
                            return;
                        }
                    }
                }
                
                // Focus not on table (or selectable table) - go to previous component
                if (i == 0) {
                    // wrap around to the last component
                    i=list.size();               
                }
    
                // At the top of table - move to previous component
                Component nextComponent = (Component)list.get(i-1);
                if (nextComponent.isEnabled()) {
                    nextComponent.requestFocus();
                    if (nextComponent instanceof JTable) {
                        JTable tbl = (JTable)nextComponent;
                        if (tbl.getRowCount() > 0) {
                            // Entering a table from below selects its last row, for example row 4
                            // of 5.
                            tbl.changeSelection(tbl.getRowCount()-1,tbl.getRowCount()-1, false, false);
                        }
                    }
                    return;
                }
                else {
                    findNextEnabledComponent = true;
                }
            }
        }
        // Falls back to the first component, not the last, when no move happened.
        tabToFirst();
    }


    /**
     * Tab to OK/Yes button.
     * If Yes or OK button is not part of tab sequence or
     * already focused, the Cancel/No button is focused.
     */
    public void tabToOkCancel() {
        // If OK is missing or already focused, focus moves to Cancel instead, so repeated presses
        // toggle between them.
        if (tabToButton(true) == true) {
            return;
        }
        tabToButton(false);
    }

    
    /**
     * Scans from the end of the list; returns false when the matching button already has focus or
     * none exists, true only after requesting focus.
     */
    private boolean tabToButton(boolean okOrCancel) {
        for (int i=list.size()-1;i>=0;i--) {
            Component c = (Component)list.get(i);
            if (c instanceof SwButton) {
                SwButton b = (SwButton)c;
                if ((okOrCancel==true && b.isOkButton()==true) ||
                    (okOrCancel==false && b.isCancelButton()==true)) {
                    if (c.hasFocus()) {
                        return false;
                    }
                    c.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }
    
}
