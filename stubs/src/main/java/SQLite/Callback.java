/*
 * Stand-in for the javasqlite (SQLite Java wrapper, Ch. Werner) API, which no registry serves.
 * Only the members the project calls; the real work is handed on to sqlite-jdbc (org.xerial).
 */
package SQLite;

/**
 * Receives the result rows of a statement run by Vm.step or Database.exec.
 */
public interface Callback
{
    /** Column names of the result, reported once before the first row. */
    public void columns(String coldata[]);

    /** Declared column types of the result, reported right after columns. */
    public void types(String types[]);

    /** One result row, each column as text (null for SQL NULL). */
    public boolean newrow(String rowdata[]);
}
