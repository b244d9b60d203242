/*
 * Stand-in for the ObjectDB enhancer SPI (com.objectdb.spi, ObjectDB Software), which no registry
 * serves. Only the members that enhanced entity classes call, so they compile; no ObjectDB runtime
 * drives them, and the entities are persisted by the JPA provider through their getters and setters.
 */
package com.objectdb.spi;

/**
 * Writes member values of an object being stored.
 */
public interface OWriter
{
    public void writeElement(OType type, Object value);

    public void writeStringValue(String value);

    /** @return the previous member flags */
    public int setMemberFlags(int flags);
}
