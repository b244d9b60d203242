/*
 * Stand-in for the ObjectDB enhancer SPI (com.objectdb.spi, ObjectDB Software), which no registry
 * serves. Only the members that enhanced entity classes call, so they compile; no ObjectDB runtime
 * drives them, and the entities are persisted by the JPA provider through their getters and setters.
 */
package com.objectdb.spi;

/**
 * Tracks access to and changes of the members of a managed object.
 */
public interface Tracker
{
    public void beforeAccess(int memberIx);

    /** @return true when the change is tracked, and afterModify must follow it */
    public boolean beforeModifyMember(int memberIx);

    public void afterModify();

    /**
     * Detaches a clone from the tracker it copied from its original.
     * @return the clone
     */
    public static Object fixClone(Object clone)
    {
        if (clone instanceof TrackableUserType)
            ((TrackableUserType) clone).__odbSetTracker(null);
        return clone;
    }
}
