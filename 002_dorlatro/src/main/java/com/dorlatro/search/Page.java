package com.dorlatro.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged query result. The field names are the REST property names
 * (RestApiConstants.PROP_*), since HAL resources are built from the fields. pageNumber is
 * 1-based; a new page is empty (no items, all counts 0).
 */
public class Page<T> {

	private long pageNumber;
	private int itemsPerPage;
	private long pagesAvailable;
	private long itemsAvailable;
	private List<T> pageItems = new ArrayList<T>();

	public long getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(long pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public long getPagesAvailable() {
		return pagesAvailable;
	}

	public void setPagesAvailable(long pagesAvailable) {
		this.pagesAvailable = pagesAvailable;
	}

	public long getItemsAvailable() {
		return itemsAvailable;
	}

	public void setItemsAvailable(long itemsAvailable) {
		this.itemsAvailable = itemsAvailable;
	}

	public List<T> getPageItems() {
		return pageItems;
	}

	public void setPageItems(List<T> pageItems) {
		this.pageItems = pageItems;
	}
}
