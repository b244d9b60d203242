/*
 * Stand-in for the ObjectDB enhancer SPI (com.objectdb.spi, ObjectDB Software), which no registry
 * serves. Only the members that enhanced entity classes call, so they compile; no ObjectDB runtime
 * drives them, and the entities are persisted by the JPA provider through their getters and setters.
 */
package com.objectdb.spi;

/**
 * A persistent member of an entity class.
 */
public interface OMember
{
    /** @return the member's position in declaration order */
    public int getMemberIx();

    public OType getType();

    /** Reads the member's value and converts it to the member's declared type. */
    public Object readAndAdjust(OReader in);
}
