/*
 * Stand-in for the javasqlite (SQLite Java wrapper, Ch. Werner) API, which no registry serves.
 * Only the members the project calls; the real work is handed on to sqlite-jdbc (org.xerial).
 */
package SQLite;

import java.sql.Connection;
import java.sql.SQLException;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteException;
import org.sqlite.SQLiteJDBCLoader;

/**
 * One SQLite database file, opened over a sqlite-jdbc connection.
 */
public class Database
{
    /** SQLite result code for a failure that carries no code of its own. */
    private static final int SQLITE_ERROR = 1;

    private Connection connection;
    private int lastError;
    private String errorMessage;

    public Database()
    {
        connection = null;
        lastError = 0;
        errorMessage = "not an error";
    }

    /**
     * Opens the database file, creating it when it does not exist.
     * @param filename the database file
     * @param mode file mode; without the owner write bit (0200) the file is opened read only
     */
    public void open(String filename, int mode) throws Exception
    {
        close();
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly((mode & 0200) == 0);
        try
        {
            connection = config.createConnection("jdbc:sqlite:" + filename);
        }
        catch (SQLException e)
        {
            throw error(e, null);
        }
    }

    public void close() throws Exception
    {
        if (connection == null)
            return;
        try
        {
            connection.close();
        }
        catch (SQLException e)
        {
            throw error(e, null);
        }
        finally
        {
            connection = null;
        }
    }

    /**
     * Compiles the first statement of sql; Vm.compile() moves on to the following ones.
     */
    public Vm compile(String sql) throws Exception
    {
        Vm vm = new Vm(this, sql);
        vm.compile();
        return vm;
    }

    /**
     * Runs every statement of sql, handing the result rows to cb (which may be null).
     */
    public void exec(String sql, Callback cb) throws Exception
    {
        Vm vm = compile(sql);
        while (vm.step(cb) || vm.compile());
    }

    /** @return the SQLite result code of the last failure (5 = database is busy) */
    public int last_error()
    {
        return lastError;
    }

    /** @return the text of the last failure */
    public String error_message()
    {
        return errorMessage;
    }

    /** @return the version of the SQLite engine of the open database */
    public String dbversion()
    {
        if (connection == null)
            return "unknown";
        try
        {
            return connection.getMetaData().getDatabaseProductVersion();
        }
        catch (SQLException e)
        {
            return "unknown";
        }
    }

    /** @return the version of the SQLite library */
    public static String version()
    {
        return SQLiteJDBCLoader.getVersion();
    }

    Connection connection() throws Exception
    {
        if (connection == null)
        {
            lastError = SQLITE_ERROR;
            errorMessage = "not an open database";
            throw new Exception(errorMessage);
        }
        return connection;
    }

    void clearError()
    {
        lastError = 0;
        errorMessage = "not an error";
    }

    /**
     * Records a failure as the last error.
     * @param message the text of the exception returned, or null to use the failure's own text
     */
    Exception error(SQLException e, String message)
    {
        if (e instanceof SQLiteException)
            lastError = ((SQLiteException) e).getResultCode().code & 0xff;
        else
            lastError = SQLITE_ERROR;
        errorMessage = e.getMessage();
        return new Exception(message != null ? message : e.getMessage());
    }
}
