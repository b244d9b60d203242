/*
 * Stand-in for the javasqlite (SQLite Java wrapper, Ch. Werner) API, which no registry serves.
 * Only the members the project calls; the real work is handed on to sqlite-jdbc (org.xerial).
 */
package SQLite;

/**
 * Checked exception thrown by the SQLite stand-in classes.
 */
public class Exception extends java.lang.Exception
{
    public Exception(String string)
    {
        super(string);
    }
}
