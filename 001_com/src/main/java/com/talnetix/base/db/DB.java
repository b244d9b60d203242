/*
 * Contract for a database that opens, closes and hands out JPA entity managers.
 */
package com.talnetix.base.db;

import javax.persistence.EntityManager;

public interface DB
{
    public void open();
    public void close();
    public EntityManager createEntityManager( boolean isOrphan );
}
