/*
 * Stand-in for the javasqlite (SQLite Java wrapper, Ch. Werner) API, which no registry serves.
 * Only the members the project calls; the real work is handed on to sqlite-jdbc (org.xerial).
 */
package SQLite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Runs a text of one or more ';'-separated SQL statements one statement at a time:
 * <pre>
 *     Vm vm = db.compile(sql);
 *     while (vm.step(cb) || vm.compile());
 * </pre>
 */
public class Vm
{
    private Database database;
    /** SQL text not yet compiled, null at the end */
    private String tail;
    private PreparedStatement statement;
    private ResultSet resultSet;
    private boolean executed;

    Vm(Database database, String sql)
    {
        this.database = database;
        this.tail = sql;
        statement = null;
        resultSet = null;
        executed = false;
    }

    /**
     * Compiles the next statement of the SQL text.
     * @return true when a statement was compiled, false at the end of the text
     * @throws Exception "error in prepare/compile" when SQLite rejects the statement
     */
    public boolean compile() throws Exception
    {
        finish();
        String sql = nextStatement();
        if (sql == null)
            return false;
        database.clearError();
        try
        {
            statement = database.connection().prepareStatement(sql);
        }
        catch (SQLException e)
        {
            tail = null;
            throw database.error(e, "error in prepare/compile");
        }
        executed = false;
        return true;
    }

    /**
     * Performs one step of the compiled statement. On the first row the column names and types
     * are passed to cb, then each row.
     * @param cb receives the rows, may be null
     * @return true when a row was retrieved, false when the statement is done
     */
    public boolean step(Callback cb) throws Exception
    {
        if (statement == null)
            return false;
        try
        {
            if (!executed)
            {
                executed = true;
                if (!statement.execute())
                {
                    finish();
                    return false;
                }
                resultSet = statement.getResultSet();
                if (cb != null)
                {
                    ResultSetMetaData md = resultSet.getMetaData();
                    String names[] = new String[md.getColumnCount()];
                    String types[] = new String[names.length];
                    for (int i = 0; i < names.length; i++)
                    {
                        names[i] = md.getColumnLabel(i + 1);
                        types[i] = md.getColumnTypeName(i + 1);
                    }
                    cb.columns(names);
                    cb.types(types);
                }
            }
            if (resultSet.next())
            {
                if (cb != null)
                {
                    String row[] = new String[resultSet.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++)
                        row[i] = resultSet.getString(i + 1);
                    cb.newrow(row);
                }
                return true;
            }
            finish();
            return false;
        }
        catch (SQLException e)
        {
            finish();
            tail = null;
            throw database.error(e, null);
        }
    }

    /** Releases the statement now running, if any. */
    private void finish()
    {
        try
        {
            if (resultSet != null)
                resultSet.close();
            if (statement != null)
                statement.close();
        }
        catch (SQLException e)
        {
        }
        resultSet = null;
        statement = null;
    }

    /**
     * Takes the next statement off the SQL text. A ';' inside a quoted string or name
     * ('..', "..", `..`, [..]) or a comment (-- .., /* .. *&#47;) does not end a statement;
     * statements holding only blanks and comments are skipped.
     * @return the statement without its ';', or null at the end of the text
     */
    private String nextStatement()
    {
        while (tail != null)
        {
            String sql = tail;
            int end = sql.length();
            int next = -1;
            boolean content = false;
            int i = 0;
            while (i < sql.length() && next < 0)
            {
                char c = sql.charAt(i);
                if (c == '\'' || c == '"' || c == '`' || c == '[')
                {
                    int j = sql.indexOf(c == '[' ? ']' : c, i + 1);
                    i = (j < 0) ? sql.length() : j + 1;
                    content = true;
                }
                else if (sql.startsWith("--", i))
                {
                    int j = sql.indexOf('\n', i);
                    i = (j < 0) ? sql.length() : j + 1;
                }
                else if (sql.startsWith("/*", i))
                {
                    int j = sql.indexOf("*/", i + 2);
                    i = (j < 0) ? sql.length() : j + 2;
                }
                else if (c == ';')
                {
                    end = i;
                    next = i + 1;
                }
                else
                {
                    if (!Character.isWhitespace(c))
                        content = true;
                    i++;
                }
            }
            tail = (next < 0) ? null : sql.substring(next);
            if (content)
                return sql.substring(0, end);
        }
        return null;
    }
}
