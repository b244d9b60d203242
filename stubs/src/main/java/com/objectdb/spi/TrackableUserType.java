/*
 * Stand-in for the ObjectDB enhancer SPI (com.objectdb.spi, ObjectDB Software), which no registry
 * serves. Only the members that enhanced entity classes call, so they compile; no ObjectDB runtime
 * drives them, and the entities are persisted by the JPA provider through their getters and setters.
 */
package com.objectdb.spi;

/**
 * An entity class whose member access can be tracked.
 */
public interface TrackableUserType
{
    public void __odbSetTracker(Tracker tracker);
}
