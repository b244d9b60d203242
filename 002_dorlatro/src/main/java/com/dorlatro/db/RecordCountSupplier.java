/*
 * Supplies the total row count that paged get uses to size pages.
 */
package com.dorlatro.db;

import javax.persistence.PersistenceException;

public interface RecordCountSupplier {

	public long getCount() throws PersistenceException;
}
