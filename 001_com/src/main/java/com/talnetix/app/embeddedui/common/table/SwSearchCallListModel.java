/*
 * Holds the rows of a call search result as a list of Recording objects on top of SwCallListModel.
 * setNewData swaps in a new result list and fires a full table refresh.
 */
package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.bom.Recording;

import java.util.ArrayList;
import java.util.List;

public class SwSearchCallListModel extends SwCallListModel {

	private List searchCalls;
	
	public SwSearchCallListModel() {
		super();
		searchCalls = new ArrayList();
	}
	
	public SwSearchCallListModel(ArrayList searchCalls) {
		this.searchCalls = searchCalls;
	}

	public int getRowCount() {
		return searchCalls.size();
	}
	
	/**
	 * An out-of-range row yields null instead of an exception.
	 */
	public Recording getRecording(int row) {
		Recording rec = null;
		try {
			rec = (Recording)searchCalls.get(row);
		}
		catch (IndexOutOfBoundsException e) {
	    }
		return rec;
	}
	
	public void setNewData(List searchCalls) {
		this.searchCalls = searchCalls;
		fireTableDataChanged();
	}
	
}
