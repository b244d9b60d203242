/*
 * Stand-in for the javasqlite (SQLite Java wrapper, Ch. Werner) API, which no registry serves.
 * Only the members the project calls; the real work is handed on to sqlite-jdbc (org.xerial).
 */
package SQLite;

import java.util.Vector;

/**
 * Callback that collects all result rows in memory.
 */
public class TableResult implements Callback
{
    /** Column names of the result. */
    public String column[];

    /** Number of columns. */
    public int ncolumns;

    /** Number of rows. */
    public int nrows;

    /** The rows, each a String[] with one element per column. */
    public Vector rows;

    public TableResult()
    {
        column = new String[0];
        ncolumns = 0;
        nrows = 0;
        rows = new Vector();
    }

    public void columns(String coldata[])
    {
        column = coldata;
        ncolumns = column.length;
    }

    public void types(String types[])
    {
    }

    public boolean newrow(String rowdata[])
    {
        if (rowdata != null)
        {
            rows.addElement(rowdata);
            nrows++;
        }
        return false;
    }

    /** Column names, then one line per row, each value followed by '|'. */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ncolumns; i++)
        {
            sb.append(column[i] == null ? "NULL" : column[i]);
            sb.append('|');
        }
        sb.append('\n');
        for (int i = 0; i < nrows; i++)
        {
            String row[] = (String[]) rows.elementAt(i);
            for (int k = 0; k < row.length; k++)
            {
                sb.append(row[k] == null ? "NULL" : row[k]);
                sb.append('|');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
