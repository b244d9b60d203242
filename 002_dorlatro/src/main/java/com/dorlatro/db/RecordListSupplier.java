/*
 * Returns up to pageSize rows starting at a zero-based startRow.
 */
package com.dorlatro.db;

import java.util.List;

import javax.persistence.PersistenceException;

public interface RecordListSupplier<T> {
	
	public List<T> find(long startRow, int pageSize) throws PersistenceException;
}
