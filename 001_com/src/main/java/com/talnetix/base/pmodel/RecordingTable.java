/*
 * Maps Recording objects to rows of a SQLite table, building each statement as SQL text and
 * running it through dBase, either synchronously for a TableResult or asynchronously with no
 * result. Construction probes the table's columns, creates the table on an empty file, and sets
 * legacyDB for a narrower, older layout. That flag then shapes search SQL, shifts channel numbers
 * in some readers and picks the date/extension queries. Batch writers join many statements between
 * BEGIN TRANSACTION and COMMIT in one string. Readers build Recording objects through
 * RecordingFactory, stream rows to a Callback or return single values, and two cache tables of
 * date/extension pairs are rebuilt on demand.
 */
package com.talnetix.base.pmodel;

import SQLite.Callback;
import SQLite.TableResult;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.recordings.RecordingFactory;
import com.talnetix.base.search.DateExtensionCriteria;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance works against one DBase. Its legacyDB flag is fixed when the constructor runs, so a
 * table later rebuilt with another layout is only seen correctly by a new instance.
 */
public class RecordingTable {

    /**
     * Every statement runs through this object; each public method forwards its userName argument
     * as the first argument of the DBase call.
     */
    private DBase dBase;

    /**
     * True when the Recording table already existed with 1 to 21 columns, and assigned only in the
     * constructor. It is passed to the SearchCriteria SQL builders, makes getMatchingRecordings,
     * getOldestRecording and getYoungestRecording add 1 to channel numbers, and makes
     * buildDateExtnTables throw.
     */
    private boolean legacyDB;

    public static final String TABLE_NAME = "Recording";

    /**
     * Cache of distinct (startDate, extension) pairs ordered by date then extension, made by
     * buildDateExtnTables and read by getCachedDateExtensionCriteria.
     */
    public static final String DATE_EXT_CACHE_TABLE = "DateExtnCache";

    /**
     * Holds the same pairs as DATE_EXT_CACHE_TABLE but ordered by extension then date, and is read
     * by getCachedExtensionDateCriteria.
     */
    public static final String EXT_DATE_CACHE_TABLE = "ExtnDateCache";

    public static final String SEARCHER = "Searcher";

    public static final String KEY_GENERATOR = "KeyGenerator";

    public RecordingTable(DBase dBase) {
        super();
        this.dBase = dBase;
        legacyDB = false;
        logger.debug("Testing for new and/or legacy database file.");
        StringBuffer sql = new StringBuffer();
        sql.append("pragma table_info(");
        sql.append(TABLE_NAME);
        sql.append(");");

        TableResult tr = null;
        try {
            tr = dBase.executeQuerySync("RecordingTable", sql.toString());
            if (tr.nrows == 0) {
                logger.info("New & empty database file detected.");
                // The table is created under the fixed user name RecordingTable with the unique
                // callIndex, and legacyDB stays false.
                createTable("RecordingTable", true);
            } else if (tr.nrows <= 21) {
                // A table of 1 to 21 columns, such as one ending at labels (the 21st column in
                // createTable), is treated as the legacy layout; toExtension and the columns after
                // it exist only in the newer layout.
                legacyDB = true;
                logger.info("Legacy database file detected.");
                if (logger.isDebugEnabled()) {
                    logger.debug("Columns in " + TABLE_NAME + " table:\n" + tr.toString());
                }
            } else {
                logger.info("New database file detected.");
            }

        }//try
        catch (SQLException sqle) {
            logger.debug("", sqle);
        } catch (SQLite.Exception le) {
            logger.debug("", le);
        } catch (DbUnavailableException due) {
            logger.debug("", due);
        }

    }// ctor

    /**
     * Sends one multi-statement string: the CREATE TABLE, the optional unique callIndex, then
     * seven plain indexes. The column order here is the contract for addInsertSQL, which fills
     * VALUES by position with no column list, so a column added or moved here needs the same
     * change there. The constructor's 21-column legacy threshold also counts these columns.
     */
    public void createTable(String userName, boolean uniqueIndex) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("CREATE TABLE ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" ( ");
        // An INTEGER PRIMARY KEY is SQLite's rowid, so the NULL inserted by addInsertSQL makes
        // SQLite assign the next key.
        sqlBuf.append("pKey\tINTEGER PRIMARY KEY,");
        sqlBuf.append("originalFileName TEXT,");
        sqlBuf.append("channelNumber SMALLINT,");
        sqlBuf.append("callDirection SMALLINT,");
        sqlBuf.append("startDate DATE,");
        sqlBuf.append("startTime TIME,");
        sqlBuf.append("startDateGMT\tDATE,");
        sqlBuf.append("startTimeGMT\tTIME,");
        sqlBuf.append("callLength LONG,");
        sqlBuf.append("phoneNumber TEXT,");
        sqlBuf.append("notes TEXT,");
        sqlBuf.append("archived\tBOOLEAN,");
        sqlBuf.append("current \tBOOLEAN,");
        sqlBuf.append("tagged BOOLEAN,");
        sqlBuf.append("attributes SMALLINT,");
        sqlBuf.append("startDateTime LONG,");
        sqlBuf.append("recorderID TEXT,");
        sqlBuf.append("audioEncoding SMALLINT,");
        sqlBuf.append("checksum INTEGER,");
        sqlBuf.append("agentName TEXT,");
        sqlBuf.append("labels LONG,");
        sqlBuf.append("toExtension TEXT,");
        sqlBuf.append("fromExtension TEXT,");
        sqlBuf.append("rawToCli TEXT,");
        sqlBuf.append("rawFromCli TEXT,");
        sqlBuf.append("mapToCli TEXT,");
        sqlBuf.append("mapFromCli TEXT,");
        sqlBuf.append("dtmfDigits TEXT,");
        sqlBuf.append("fileSize INTEGER,");
        sqlBuf.append("reserved1 TEXT,");
        sqlBuf.append("reserved2 TEXT");
        sqlBuf.append(");");

        // With callIndex, a second row with the same startDate, startTime and channelNumber is
        // rejected, which fails the whole batch string it arrives in. updateFromCDR and
        // updateTagging(rec) match rows on these same three columns.
        if (uniqueIndex) {
            sqlBuf.append(" create unique index callIndex on ");
            sqlBuf.append(TABLE_NAME);
            sqlBuf.append(" (startDate, startTime, channelNumber);");
        }

        // These indexes back the startDateTime ordering, the date and extension lookups and the
        // archived filters used by the readers below.
        sqlBuf.append(" create index dateTimeIndex on ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" (startDateTime);");

        sqlBuf.append(" create index dateIndex on ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" (startDate);");

        sqlBuf.append(" create index fromExtIndex on ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" (fromExtension);");

        sqlBuf.append(" create index toExtIndex on ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" (toExtension);");

        sqlBuf.append(" create index dateToExtIndex on ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" (startDate, toExtension);");

        sqlBuf.append(" create index dateFromExtIndex on ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" (startDate, fromExtension);");

        sqlBuf.append(" create index archivedIndex on ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" (archived);");

        dBase.executeQuerySync(userName, sqlBuf.toString());

    } // create table

    /**
     * Drops each index and then the table, each in its own try, so a SQLite.Exception from a
     * missing object is logged and the next drop still runs. SQLException and
     * DbUnavailableException are not caught and stop the sequence. callIndex is dropped only when
     * uniqueIndex is true, though SQLite also removes a table's indexes along with the table
     * itself.
     */
    public void dropTable(String userName, boolean uniqueIndex) throws DbUnavailableException, SQLException {

        if (uniqueIndex) {
            try {
                StringBuffer sqlBuf = new StringBuffer();
                sqlBuf.append("DROP INDEX callIndex;");
                dBase.executeQuerySync(userName, sqlBuf.toString());
            }
            catch (SQLite.Exception e) {
                logger.debug("Dropping Index callIndex which doesn't exist");
            }
        } //if (uniqueIndex) {...

        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP INDEX dateTimeIndex;");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping Index dateTimeIndex which doesn't exist");
        }

        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP INDEX dateIndex;");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping Index dateIndex which doesn't exist");
        }

        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP INDEX fromExtIndex;");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping Index fromExtIndex which doesn't exist");
        }

        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP INDEX toExtIndex;");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping Index toExtIndex which doesn't exist");
        }

        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP INDEX dateToExtIndex;");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping Index dateToExtIndex which doesn't exist");
        }

        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP INDEX dateFromExtIndex;");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping Index dateFromExtIndex which doesn't exist");
        }

        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP INDEX archivedIndex;");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping Index archivedIndex which doesn't exist");
        }

        // Dropped last, after the named indexes have been removed.
        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("DROP TABLE ");
            sqlBuf.append(TABLE_NAME);
            sqlBuf.append(";");
            dBase.executeQuerySync(userName, sqlBuf.toString());
        }
        catch (SQLite.Exception e) {
            logger.debug("Dropping table " + TABLE_NAME + " which doesn't exist");
        }
    }

    /**
     * Expects a list of Recording objects; an empty list returns before any SQL. All inserts run
     * as one transaction string, so on a SQLException or SQLite.Exception a rollback is sent and
     * the original exception rethrown. An exception thrown by rollback itself propagates in place
     * of the original.
     */
    public void insertBatchRecords(String userName, ArrayList list) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        logger.debug("Insert  batch records ... " + list.size());
        if (list.size() == 0) {
            return;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("BEGIN TRANSACTION;");
        // Each cast assumes a Recording element; any other type throws ClassCastException while
        // the string is built, before any SQL is sent.
        for (int i = 0; i < list.size(); i++) {
            buf.append(getInsertSql((Recording) list.get(i)));
        }
        buf.append("COMMIT;");
        try {
            dBase.executeQuerySync(userName, buf.toString());
        } catch (SQLException e) {
            rollback(userName);
            throw e;
        } catch (SQLite.Exception e1) {
            rollback(userName);
            throw e1;
        }
    }

    /**
     * The list holds keys, appended in their toString form, so a Long 42 gives DELETE FROM
     * Recording WHERE pKey=42. On a SQLException or SQLite.Exception the failure is logged, a
     * rollback is sent and the method returns normally, so the caller gets no exception for a
     * failed delete. DbUnavailableException still propagates.
     */
    public void deleteBatchKeys(String userName, ArrayList list) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        logger.debug("delete  batch records ... " + list.size());
        if (list.size() == 0) {
            return;
        }
        try {
            StringBuffer buf = new StringBuffer();
            buf.append("BEGIN TRANSACTION;");
            for (int i = 0; i < list.size(); i++) {
                buf.append("DELETE FROM ");
                buf.append(TABLE_NAME);
                buf.append(" WHERE pKey=");
                buf.append(list.get(i));
                buf.append(";");
            }
            buf.append("COMMIT;");
            dBase.executeQuerySync(userName, buf.toString());
        } // try
        catch (SQLException e) {
            logger.debug("Delete Batch Failed! Try to rollback", e);
            rollback(userName);
        } catch (SQLite.Exception e1) {
            logger.debug("Delete Batch Failed! Try to rollback", e1);
            rollback(userName);
        }
    }

    /**
     * Rewrites each Recording row by pKey inside one transaction string; an empty list returns
     * early. No rollback is sent here, and exceptions from executeQuerySync reach the caller.
     */
    public void updateBatchRecords(String userName, ArrayList list) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        logger.debug("Update batch records ... " + list.size());
        if (list.size() == 0) {
            return;
        }
        StringBuffer buf = new StringBuffer();
        buf.append("BEGIN TRANSACTION;");
        for (int i = 0; i < list.size(); i++) {
            buf.append(getUpdateSql((Recording) list.get(i)));
        }
        buf.append("COMMIT;");
        dBase.executeQuerySync(userName, buf.toString());
    }

    /**
     * Sets archived on each Recording object before writing, so the objects passed in carry the
     * flag afterwards. Only the archived column is written, by pKey, and the other columns keep
     * their stored values. Exceptions propagate with no rollback sent here.
     */
    public void archiveBatchRecords(String userName, ArrayList list) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        logger.debug("Archive batch records ... " + list.size());
        if (list.size() == 0) {
            return;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("BEGIN TRANSACTION;");
        for (int i = 0; i < list.size(); i++) {
            Recording rec = (Recording) list.get(i);
            rec.setArchived(true);
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE Recording SET archived=");
            sql.append(rec.isArchived() ? "1" : "0");
            sql.append(" WHERE pKey=");
            sql.append(rec.getDbKey());
            sql.append(";");
            buf.append(sql.toString());
        }
        buf.append("COMMIT;");
        dBase.executeQuerySync(userName, buf.toString());
    }

    /**
     * Archives rows by key without loading them, with keys appended via toString. As in
     * deleteBatchKeys, a SQLException or SQLite.Exception is logged and followed by a rollback,
     * and is not rethrown.
     */
    public void archiveBatchKeys(String userName, ArrayList list) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        logger.debug("Archive batch records ... " + list.size());
        if (list.size() == 0) {
            return;
        }
        try {
            StringBuffer buf = new StringBuffer();
            buf.append("BEGIN TRANSACTION;");
            for (int i = 0; i < list.size(); i++) {
                StringBuffer sql = new StringBuffer();
                sql.append("UPDATE Recording SET archived=1 WHERE pKey=");
                sql.append(list.get(i));
                sql.append(";");
                buf.append(sql.toString());
            }
            buf.append("COMMIT;");
            dBase.executeQuerySync(userName, buf.toString());
        } catch (SQLException e) {
            logger.debug("Update Failed! Try to rollback", e);
            rollback(userName);
        } catch (SQLite.Exception e1) {
            logger.debug("Update Failed! Try to rollback", e1);
            rollback(userName);
        }
    }

    /**
     * Builds an UPDATE that rewrites every column except pKey, reserved1 and reserved2 for the row
     * whose pKey equals rec.getDbKey(). String fields that pass through getEscapedValue have
     * single quotes doubled, and a null optional string is written as an empty text value.
     * fileSize is measured again from the file on disk at this moment rather than taken from the
     * object.
     */
    private String getUpdateSql(Recording rec) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE Recording SET ");
        sql.append(" originalFileName='");
        sql.append(rec.getEncodedFileName());
        sql.append("'");
        sql.append(" ,channelNumber=");
        sql.append(rec.getChannelNumber());
        sql.append(" ,callDirection=");
        sql.append(rec.getCallDirection());
        sql.append(" ,startDate= '");
        sql.append(rec.getStartDate());
        sql.append("'");
        sql.append(" ,startTime= '");
        sql.append(rec.getStartTime());
        sql.append("'");
        sql.append(" ,startDateGMT= '");
        sql.append(rec.getStartDateGMT());
        sql.append("'");
        sql.append(" ,startTimeGMT= '");
        sql.append(rec.getStartTimeGMT());
        sql.append("'");
        sql.append(" ,callLength= ");
        sql.append(rec.getCallLength());
        // phoneNumber is written as an empty string whatever the Recording holds; addInsertSQL
        // does the same.
        sql.append(" ,phoneNumber= '");
        sql.append("'");
        sql.append(" ,notes= '");
        sql.append(rec.getEncodedNotes());
        sql.append("'");
        sql.append(" ,archived= ");
        sql.append(rec.isArchived() ? "1" : "0");
        sql.append(" ,current= ");
        sql.append(rec.isCurrentCall() ? "1" : "0");
        sql.append(" ,tagged= ");
        sql.append(rec.isTagged() ? "1" : "0");
        sql.append(" ,attributes= ");
        sql.append(rec.getAttributes());
        sql.append(" ,startDateTime= ");
        // startDateTime is stored as epoch milliseconds from Date.getTime(), and
        // getStaleRecordings compares against this number. A null start date time throws
        // NullPointerException here.
        sql.append(rec.getStartDateTime().getTime());
        sql.append(" ,recorderID= '");
        // recorderID is a TEXT column, so the id goes in quoted through String.valueOf, the same
        // form updateRecorderId writes.
        sql.append(getEscapedValue(String.valueOf(rec.getRecorderID())));
        sql.append("'");
        sql.append(" ,audioEncoding= ");
        sql.append(rec.getAudioEncoding());
        sql.append(" ,checksum= ");
        sql.append(rec.getChecksum());
        sql.append(" ,agentName='");
        // A null agent name yields agentName='' rather than SQL NULL; a name such as x'y is
        // written as 'x''y'.
        if (rec.getAgentName() != null) {
            String escapedName = getEscapedValue(rec.getAgentName());
            sql.append(escapedName);
        }
        sql.append("'");
        sql.append(" ,labels= ");
        sql.append(rec.getLabels());
        sql.append(" ,toExtension='");
        if (rec.getToExtension() != null) {
            String escapedCli = getEscapedValue(rec.getToExtension());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,fromExtension='");
        if (rec.getFromExtension() != null) {
            String escapedCli = getEscapedValue(rec.getFromExtension());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,rawToCli='");
        if (rec.getRawToCli() != null) {
            String escapedCli = getEscapedValue(rec.getRawToCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,rawFromCli='");
        if (rec.getRawFromCli() != null) {
            String escapedCli = getEscapedValue(rec.getRawFromCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,mapToCli='");
        if (rec.getMapToCli() != null) {
            String escapedCli = getEscapedValue(rec.getMapToCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,mapFromCli='");
        if (rec.getMapFromCli() != null) {
            String escapedCli = getEscapedValue(rec.getMapFromCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,dtmfDigits='");
        if (rec.getDtmfDigits() != null) {
            sql.append(getEscapedValue(String.valueOf(rec.getDtmfDigits())));
        }
        sql.append("'");
        sql.append(" ,fileSize= ");
        sql.append(getFileSize(rec));
        sql.append(" WHERE pKey=");
        sql.append(rec.getDbKey());
        sql.append(";");

        return sql.toString();
    }

    /**
     * Returns the text of one INSERT statement, used inside the batch and single-record
     * transaction strings.
     */
    private String getInsertSql(Recording rec) {
        StringBuffer sqlBuf = new StringBuffer();
        this.addInsertSQL(rec, sqlBuf);
        return sqlBuf.toString();
    }

    /**
     * Appends one positional INSERT with 31 values in createTable's column order. pKey is NULL so
     * SQLite assigns it; phoneNumber, reserved1 and reserved2 are empty strings; and fileSize is
     * measured from the file on disk. The method is public so a caller can gather many inserts,
     * and deletes from addDeleteSQL, into one buffer between addBeginTransactionSQL and
     * addEndTransactionSQL.
     */
    public void addInsertSQL(Recording rec, StringBuffer sqlBuf) {

        sqlBuf.append("INSERT INTO ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" VALUES(");
        sqlBuf.append("NULL");// pKey
        sqlBuf.append(",'");
        sqlBuf.append(rec.getEncodedFileName());
        sqlBuf.append("',");
        sqlBuf.append(rec.getChannelNumber());
        // callDirection, audioEncoding, checksum and labels are quoted here but written bare by
        // getUpdateSql. SQLite's integer and numeric column affinity converts such digit strings
        // to numbers when they are stored.
        sqlBuf.append(",'");
        sqlBuf.append(rec.getCallDirection());
        sqlBuf.append("','");
        sqlBuf.append(rec.getStartDate());
        sqlBuf.append("','");
        sqlBuf.append(rec.getStartTime());
        sqlBuf.append("','");
        sqlBuf.append(rec.getStartDateGMT());
        sqlBuf.append("','");
        sqlBuf.append(rec.getStartTimeGMT());
        sqlBuf.append("',");
        sqlBuf.append(rec.getCallLength());
        sqlBuf.append(",'");
        sqlBuf.append("',");
        sqlBuf.append("'");
        sqlBuf.append(rec.getEncodedNotes());
        sqlBuf.append("',");
        // Booleans become 1 and 0, the values that the archived=0 and tagged=1 filters in the
        // readers test.
        sqlBuf.append(rec.isArchived() ? 1 : 0);
        sqlBuf.append(",");
        sqlBuf.append(rec.isCurrentCall() ? 1 : 0);
        sqlBuf.append(",");
        sqlBuf.append(rec.isTagged() ? 1 : 0);
        sqlBuf.append(",");
        sqlBuf.append(rec.getAttributes());
        sqlBuf.append(",");
        sqlBuf.append(rec.getStartDateTime().getTime());
        sqlBuf.append(",'");
        sqlBuf.append(getEscapedValue(String.valueOf(rec.getRecorderID())));
        sqlBuf.append("','");
        sqlBuf.append(rec.getAudioEncoding());
        sqlBuf.append("','");
        sqlBuf.append(rec.getChecksum());
        sqlBuf.append("','");
        if (rec.getAgentName() != null) {
            String escapedName = getEscapedValue(rec.getAgentName());
            sqlBuf.append(escapedName);
        }
        sqlBuf.append("','");
        sqlBuf.append(rec.getLabels());
        sqlBuf.append("','");
        if (rec.getToExtension() != null) {
            String escapedExtension = getEscapedValue(rec.getToExtension());
            sqlBuf.append(escapedExtension);
        }
        sqlBuf.append("','");
        if (rec.getFromExtension() != null) {
            String escapedExtension = getEscapedValue(rec.getFromExtension());
            sqlBuf.append(escapedExtension);
        }
        sqlBuf.append("','");
        if (rec.getRawToCli() != null) {
            String escapedCli = getEscapedValue(rec.getRawToCli());
            sqlBuf.append(escapedCli);
        }
        sqlBuf.append("','");
        if (rec.getRawFromCli() != null) {
            String escapedCli = getEscapedValue(rec.getRawFromCli());
            sqlBuf.append(escapedCli);
        }
        sqlBuf.append("','");
        if (rec.getMapToCli() != null) {
            String escapedCli = getEscapedValue(rec.getMapToCli());
            sqlBuf.append(escapedCli);
        }
        sqlBuf.append("','");
        if (rec.getMapFromCli() != null) {
            String escapedCli = getEscapedValue(rec.getMapFromCli());
            sqlBuf.append(escapedCli);
        }
        sqlBuf.append("','");
        if (rec.getDtmfDigits() != null) {
            sqlBuf.append(getEscapedValue(String.valueOf(rec.getDtmfDigits())));
        }
        sqlBuf.append("',");
        sqlBuf.append(getFileSize(rec));
        // reserved1 and reserved2 complete the 31 values as empty strings.
        sqlBuf.append(",'',''");
        sqlBuf.append(");");
    }

    /**
     * Emits the same opening text as the batch methods. Append it first, then the statements, then
     * addEndTransactionSQL, and hand the whole buffer to DBase in one call.
     */
    public void addBeginTransactionSQL(StringBuffer sqlBuf) {
        sqlBuf.append("BEGIN TRANSACTION;");
    }

    public void addEndTransactionSQL(StringBuffer sqlBuf) {
        sqlBuf.append("COMMIT;");
    }

    /**
     * Deletes by primary key only; this SQL does nothing to the recording's file on disk.
     */
    public void addDeleteSQL(long pKey, StringBuffer sqlBuf) {
        sqlBuf.append("DELETE FROM ");
        sqlBuf.append(TABLE_NAME);
        sqlBuf.append(" WHERE pKey=");
        sqlBuf.append(pKey);
        sqlBuf.append(";");
    }

    private String getDeleteSQL(Recording rec) {
        StringBuffer sqlBuf = new StringBuffer();
        addDeleteSQL(rec.getDbKey(), sqlBuf);
        return sqlBuf.toString();
    }

    /**
     * Wraps one INSERT in its own transaction and sends it with executeQueryAsync. Nothing is
     * returned, so the key SQLite assigns is not reported to the caller, and the Recording keeps
     * whatever db key it had.
     */
    public void insertSingleRecord(String userName, Recording rec) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        StringBuffer buf = new StringBuffer();
        buf.append("BEGIN TRANSACTION;");
        buf.append(getInsertSql(rec));
        buf.append("COMMIT;");
        dBase.executeQueryAsync(userName, buf.toString());
    }

    /**
     * Deletes the row whose pKey is rec.getDbKey(), sent through executeQueryAsync with no
     * transaction wrapper.
     */
    public void deleteRecord(String userName, Recording rec) throws DbUnavailableException {
        dBase.executeQueryAsync(userName, getDeleteSQL(rec));
    }

    /**
     * Performs a full rewrite of one row by pKey, as built by getUpdateSql, and sends it through
     * executeQueryAsync.
     */
    public void updateRecord(String userName, Recording rec) throws DbUnavailableException {
        dBase.executeQueryAsync(userName, getUpdateSql(rec));
    }

    /**
     * Writes callDirection and the six extension and CLI columns for the row identified by
     * channelNumber, startDate and startTime, so rec.getDbKey() plays no part. These are the
     * columns of the unique callIndex, so with that index present at most one row changes, and
     * with no match nothing changes. Null fields are written as empty strings.
     */
    public void updateFromCDR(String userName, Recording rec) throws DbUnavailableException {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE Recording SET");
        sql.append(" callDirection=");
        sql.append(rec.getCallDirection());
        sql.append(" ,toExtension='");
        if (rec.getToExtension() != null) {
            String escapedCli = getEscapedValue(rec.getToExtension());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,fromExtension='");
        if (rec.getFromExtension() != null) {
            String escapedCli = getEscapedValue(rec.getFromExtension());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,rawToCli='");
        if (rec.getRawToCli() != null) {
            String escapedCli = getEscapedValue(rec.getRawToCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,rawFromCli='");
        if (rec.getRawFromCli() != null) {
            String escapedCli = getEscapedValue(rec.getRawFromCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,mapToCli='");
        if (rec.getMapToCli() != null) {
            String escapedCli = getEscapedValue(rec.getMapToCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" ,mapFromCli='");
        if (rec.getMapFromCli() != null) {
            String escapedCli = getEscapedValue(rec.getMapFromCli());
            sql.append(escapedCli);
        }
        sql.append("'");
        sql.append(" WHERE channelNumber=" + rec.getChannelNumber());
        sql.append(" AND startDate='");
        sql.append(rec.getStartDate());
        sql.append("' AND startTime='");
        sql.append(rec.getStartTime());
        sql.append("';");
        dBase.executeQueryAsync(userName, sql.toString());
    }

    /*
     * Sets the tagged flag for the recording whose channel, start date and
     * start time match those of the rec object.
     */
    public void updateTagging(String userName, Recording rec) throws DbUnavailableException {
        // Because the match uses the callIndex columns, rec.getDbKey() is not used. With that
        // unique index at most one row changes, and a recording not yet stored leaves the table
        // unchanged.
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE Recording SET tagged=");
        sql.append(rec.isTagged() ? "1" : "0");
        sql.append(" WHERE channelNumber=" + rec.getChannelNumber() + " AND ");
        sql.append("startDate='");
        sql.append(rec.getStartDate());
        sql.append("' AND ");
        sql.append("startTime='");
        sql.append(rec.getStartTime());
        sql.append("';");
        dBase.executeQueryAsync(userName, sql.toString());
    }

    /**
     * Writes only the notes column for the row with rec's pKey, through executeQueryAsync. The
     * text comes from getEncodedNotes, the same form that the insert and update statements store.
     */
    public void addNote(String userName, Recording rec) throws DbUnavailableException {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE Recording SET notes='");
        sql.append(rec.getEncodedNotes());
        sql.append("'");
        sql.append(" WHERE pKey=");
        sql.append(rec.getDbKey());
        sql.append(";");
        dBase.executeQueryAsync(userName, sql.toString());
    }

    public void updateTagging(String userName, SearchCriteria criteria, boolean tag) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // Sets tagged on every row matching the criteria in one synchronous statement. The where
        // clause is built with false as its argument whatever legacyDB holds, while the count and
        // range queries pass legacyDB.
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE Recording SET tagged=");
        sql.append(tag ? "1" : "0");
        sql.append(criteria.getSQLWhereClause(false));
        sql.append(";");
        dBase.executeQuerySync(userName, sql.toString());
    }

    // Sets the recorder id on every row of the table.
    public void updateRecorderId(String userName, int id) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        // The id is written quoted, as text, matching the TEXT recorderID column.
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE Recording SET recorderId='");
        sql.append(id);
        sql.append("';");
        dBase.executeQuerySync(userName, sql.toString());
    }

    public Recording getRecording(String userName, long id) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        // pKey is the primary key, so at most one row matches, and null is returned when none
        // does. The channel number comes back as stored, with no legacy adjustment.
        ArrayList result = executeListQuery(userName, "SELECT * from " + TABLE_NAME + " where pKey=" + id + ";");

        if (result.size() > 0) {
            return (Recording) result.get(0);
        }
        return null;

    }

    public ArrayList getAllRecordings(String userName, int maxRows) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        // LIMIT is used without ORDER BY, so which maxRows rows come back is left to SQLite.
        return executeListQuery(userName, "SELECT * FROM " + TABLE_NAME + " LIMIT " + maxRows);
    }

    public void getUnarchivedRecordings(String userName, Callback callback) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // Rows reach the callback oldest first by startDateTime; nothing is collected into a list
        // here.
        executeListQuery(userName, "SELECT * FROM " + TABLE_NAME + " WHERE archived='0'" + " ORDER BY startDateTime;",
                callback);
    }

    public void getMatchingRecordings(String userName, SearchCriteria criteria, Callback callback)
            throws DbUnavailableException, SQLException, SQLite.Exception {
        // Uses the criteria as given, without getUpdatedCriteriaForLegacyDatabase or the channel
        // shift that the list-returning overload applies.
        executeListQuery(userName, criteria.getSQLQuery(legacyDB), callback);
    }

    public void getAllRecordings(String userName, Callback callback) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        executeListQuery(userName, "SELECT * FROM " + TABLE_NAME + " ORDER by startDateTime;", callback);
    }

    public void getTaggedRecordings(String userName, Callback callback) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        // Streams only rows with tagged set, oldest first, to the callback.
        executeListQuery(userName, "SELECT * FROM " + TABLE_NAME + " WHERE tagged='1'" + " ORDER BY startDateTime;",
                callback);
    }

    public ArrayList getAllRecordingsLatestFirst(String userName, int maxRows) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // Returns rows newest first by startDateTime, at most maxRows of them.
        return executeListQuery(userName, "SELECT * FROM " + TABLE_NAME + " ORDER by startDateTime DESC LIMIT "
                + maxRows + ";");
    }

    public ArrayList getAllRecordings(String userName) throws DbUnavailableException, SQLException, SQLite.Exception {
        // Loads the entire table into memory as Recording objects; mergeTable copies another table
        // through this.
        return executeListQuery(userName, "SELECT * FROM " + TABLE_NAME);
    }

    public ArrayList getMatchingRecordings(String userName, SearchCriteria criteria) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // On a legacy database the criteria are first converted by
        // getUpdatedCriteriaForLegacyDatabase, and each result's channel number is then raised by
        // one.
        ArrayList result = executeListQuery(userName,
                getUpdatedCriteriaForLegacyDatabase(criteria).getSQLQuery(legacyDB));

        // Only this method, getOldestRecording and getYoungestRecording add 1 to channel numbers;
        // the other Recording readers return channels as stored. A stored channel 0 comes back as
        // 1, the same shift the legacy date/extension queries make in SQL with channelNumber+1.
        if (legacyDB) {
            // for legacy databases only
            for (int i = 0; i < result.size(); i++) {
                Recording rec = (Recording) result.get(i);
                rec.setChannelNumber((short) (rec.getChannelNumber() + 1));
            }
        }
        return result;
    }

    /**
     * For a legacy database, returns a new SearchCriteria built from sc in which an enabled
     * extension filter becomes a channel filter: extension "3" gives setChannel(true, 3) and the
     * extension filter is switched off. The setters are called on the new object only. A
     * non-numeric extension makes Integer.parseInt throw NumberFormatException.
     */
    private SearchCriteria getUpdatedCriteriaForLegacyDatabase(SearchCriteria sc) {
        if (!legacyDB) {
            return sc; // do nothing if not a legacy database
        }
        SearchCriteria sc2 = new SearchCriteria(sc);
        if (sc2.isExtensionFilterEnabled()) {
            int chan = Integer.parseInt(sc2.getExtension());
            sc2.setChannel(true, chan);
            sc2.setExtension(false, sc2.getExtension());
        }
        return sc2;
    }

    public Recording getOldestRecording(String userName) throws DbUnavailableException, SQLException, SQLite.Exception {
        // The subquery picks the smallest startDateTime, so several recordings sharing it all
        // match, and only the first row is returned. On an empty table MIN gives NULL, no row
        // equals NULL, and the method returns null.
        ArrayList result = executeListQuery(userName, "SELECT * FROM " + TABLE_NAME + " where startDateTime=(SELECT MIN(startDateTime) from "
                + TABLE_NAME + ")");

        if (legacyDB) {
            // for legacy databases only
            for (int i = 0; i < result.size(); i++) {
                Recording rec = (Recording) result.get(i);
                rec.setChannelNumber((short) (rec.getChannelNumber() + 1));
            }
        }

        return (result.size() == 0 ? null : (Recording) result.get(0));
    }

    public Recording getYoungestRecording(String userName) throws DbUnavailableException, SQLException, SQLite.Exception {
        // Works like getOldestRecording but with MAX: ties return the first matching row, and an
        // empty table returns null.
        ArrayList result = executeListQuery(userName, "SELECT * FROM " + TABLE_NAME + " where startDateTime=(SELECT MAX(startDateTime) from "
                + TABLE_NAME + ")");

        if (legacyDB) {
            // for legacy databases only
            for (int i = 0; i < result.size(); i++) {
                Recording rec = (Recording) result.get(i);
                rec.setChannelNumber((short) (rec.getChannelNumber() + 1));
            }
        }

        return (result.size() == 0 ? null : (Recording) result.get(0));
    }

    public int getMatchingRecordingsCount(String userName, SearchCriteria criteria) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // count(*) always yields exactly one row, which executeQuery needs, and its text is parsed
        // as an int.
        return Integer.parseInt(executeQuery(userName, "SELECT count(*) FROM " + TABLE_NAME + " "
                + criteria.getSQLWhereClause(legacyDB)));
    }

    public String getEarliestMatchingDate(String userName, SearchCriteria criteria) throws DbUnavailableException,
            SQLException, SQLite.Exception {

        // MIN compares the stored startDate values by SQLite's ordering, which for text goes
        // character by character. executeQuery returns the first column of the single aggregate
        // row.
        return executeQuery(userName, "SELECT MIN(startDate) from " + TABLE_NAME + " "
                + criteria.getSQLWhereClause(legacyDB));
    }

    public SearchRangeResult getSearchRangeResult(String userName, SearchCriteria criteria)
            throws DbUnavailableException, SQLException, SQLite.Exception {
        // One query gets the first date, last date and count together. On a legacy database the
        // criteria are converted first, as in getMatchingRecordings. The null case yields two null
        // dates and a count of 0.
        String[] results = executeMultiReturnQuery(userName, "SELECT MIN(startDate), MAX(startDate), count(*) from "
                + TABLE_NAME + " " + getUpdatedCriteriaForLegacyDatabase(criteria).getSQLWhereClause(legacyDB));
        if (results == null) {
            return new SearchRangeResult(null, null, 0);
        }
        return new SearchRangeResult(results[0], results[1], Integer.parseInt(results[2]));
    }

    public String getLatestMatchingDate(String userName, SearchCriteria criteria) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        return executeQuery(userName, "SELECT MAX(startDate) from " + TABLE_NAME + " "
                + criteria.getSQLWhereClause(legacyDB));
    }

    public long getSizeOfMatchingRecordings(String userName, SearchCriteria criteria) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // The sum comes from the fileSize column, which holds sizes measured when each row was
        // last written by addInsertSQL or getUpdateSql, not from the files now on disk. A null
        // value, as SUM gives over no rows, becomes 0.
        Object res = executeQuery(userName, "SELECT SUM(fileSize) FROM " + TABLE_NAME
                + criteria.getSQLWhereClause(legacyDB) + ";");
        return (res == null ? 0 : Long.parseLong((String) res));
    }

    public ArrayList getDateExtensionCriteria(String userName) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        // On a legacy database, lists distinct (date, channel+1) pairs ordered by date and
        // channel. Otherwise, the UNION of (startDate, toExtension) and (startDate, fromExtension)
        // lists each extension once per date, whether it sent or received the call. A call on date
        // D from 10 to 20 yields (D, 10) and (D, 20), and UNION drops repeats across both halves.
        // Rows with a null or empty date are skipped.
        TableResult result = null;
        if (legacyDB) {
            result = dBase
                    .executeQuerySync(
                            userName,
                            "select distinct startDate, channelNumber+1 from " + TABLE_NAME
                                    + " order by startDate, channelNumber;");

        } else {
            result = dBase
                    .executeQuerySync(
                            userName,
                            "select distinct startDate, toExtension from "
                                    + TABLE_NAME
                                    + " union select distinct startDate, fromExtension from "
                                    + TABLE_NAME
                                    + " order by startDate, toExtension;");
        }
        ArrayList al = new ArrayList();// not all rows are real

        if (result != null) {
            for (int i = 0; i < result.rows.size(); i++) {
                String[] row = (String[]) result.rows.elementAt(i);
                if (row != null && row[0] != null && row[0].length() > 0) {
                    DateExtensionCriteria critera = new DateExtensionCriteria(row[0], row[1]);
                    al.add(critera);

                }
            } // for i
        } // if

        return al;
    }
    
    public ArrayList getExtensionDateCriteria(String userName) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        // Returns the same pairs as getDateExtensionCriteria, ordered by extension then date and
        // filtered on the extension column instead. Rows whose extension is null or empty are
        // skipped, and the text null is turned into a Java null before the criteria object is
        // built.
        TableResult result = null;
        if (legacyDB) {
            result = dBase
                    .executeQuerySync(
                            userName,
                            "select distinct startDate, channelNumber+1 from " + TABLE_NAME
                                    + " order by channelNumber, startDate;");
        } else {
            result = dBase
                    .executeQuerySync(
                            userName,
                            "select distinct startDate, toExtension from "
                                    + TABLE_NAME
                                    + " union select distinct startDate, fromExtension from "
                                    + TABLE_NAME
                                    + " order by toExtension, startDate;");
        }
        ArrayList al = new ArrayList();// not all rows are real

        if (result != null) {
            for (int i = 0; i < result.rows.size(); i++) {
                String[] row = (String[]) result.rows.elementAt(i);
                if (row != null && row[1] != null && row[1].length() > 0) {
                    if(row[1].equals("null"))
                    {
                        // the text "null" stands for a missing extension
                        row[1] = null;
                    }
                    DateExtensionCriteria critera = new DateExtensionCriteria(row[0], row[1]);
                    al.add(critera);

                }
            } // for i
        } // if

        return al;
    }

    /**
     * Refreshes both cache tables. It drops them, ignoring the SQLite.Exception a missing table
     * gives, then recreates each with CREATE TABLE AS from the same UNION the live readers use.
     * The caches are snapshots, so rows written to Recording afterwards are absent until this runs
     * again. Legacy databases are refused with an unchecked UnsupportedOperationException before
     * any SQL.
     */
    public void buildDateExtnTables(String userName) throws DbUnavailableException, SQLException, SQLite.Exception {
        if (legacyDB) {
            throw new UnsupportedOperationException("Cannot build the extension cache for old databases");
        }
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("DROP TABLE ");
            sql.append(DATE_EXT_CACHE_TABLE);
            sql.append(";");
            dBase.executeQuerySync(userName, sql.toString());
        }
        catch (SQLite.Exception e) {
            System.out.println("Dropping table " + TABLE_NAME + " which doesn't exist");
        }

        try {
            StringBuffer sql = new StringBuffer();
            sql.append("DROP TABLE ");
            sql.append(EXT_DATE_CACHE_TABLE);
            sql.append(";");
            dBase.executeQuerySync(userName, sql.toString());
        }
        catch (SQLite.Exception e) {
            System.out.println("Dropping table " + TABLE_NAME + " which doesn't exist");
        }

        StringBuffer sql = new StringBuffer();
        // In a UNION the result columns take their names from the first SELECT, so both cache
        // tables have columns startDate and toExtension. This is why the cached readers select
        // those names even for from-extensions.
        sql.append("create table ");
        sql.append(DATE_EXT_CACHE_TABLE);
        sql.append(" as select distinct startDate, toExtension from ");
        sql.append(TABLE_NAME);
        sql.append(" union select distinct startDate, fromExtension from ");
        sql.append(TABLE_NAME);
        sql.append(" order by startDate, toExtension;");
        dBase.executeQuerySync(userName, sql.toString());

        StringBuffer sql2 = new StringBuffer();
        sql2.append("create table ");
        sql2.append(EXT_DATE_CACHE_TABLE);
        sql2.append(" as select distinct startDate, toExtension from ");
        sql2.append(TABLE_NAME);
        sql2.append(" union select distinct startDate, fromExtension from ");
        sql2.append(TABLE_NAME);
        sql2.append(" order by toExtension, startDate;");
        dBase.executeQuerySync(userName, sql2.toString());
    }

    public ArrayList getCachedDateExtensionCriteria(String userName) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        // Reads the date-first cache when it exists, keeping rows with a non-empty date. Otherwise
        // it falls back to the live getDateExtensionCriteria, which also covers legacy databases,
        // since buildDateExtnTables never makes a cache for them.
        TableResult result = null;

        if (isTableExisting(userName, DATE_EXT_CACHE_TABLE)) {
            result = dBase.executeQuerySync(userName, "select startDate, toExtension from " + DATE_EXT_CACHE_TABLE
                    + ";");

            ArrayList al = new ArrayList();// not all rows are real

            if (result != null) {
                for (int i = 0; i < result.rows.size(); i++) {
                    String[] row = (String[]) result.rows.elementAt(i);
                    if (row != null && row[0] != null && row[0].length() > 0) {
                        DateExtensionCriteria critera = new DateExtensionCriteria(row[0], row[1]);
                        al.add(critera);
                    }
                } // for i
            } // if

            return al;
        }

        return getDateExtensionCriteria(userName);
    }

    public ArrayList getCachedExtensionDateCriteria(String userName) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        // Reads the extension-first cache when present, keeping rows whose date column is
        // non-empty; without the cache, the live getExtensionDateCriteria runs.
        TableResult result = null;

        if (isTableExisting(userName, EXT_DATE_CACHE_TABLE)) {
            result = dBase.executeQuerySync(userName, "select startDate, toExtension from " + EXT_DATE_CACHE_TABLE
                    + ";");
            ArrayList al = new ArrayList();// not all rows are real

            if (result != null) {
                for (int i = 0; i < result.rows.size(); i++) {
                    String[] row = (String[]) result.rows.elementAt(i);
                    if (row != null && row[0] != null && row[0].length() > 0) {
                        DateExtensionCriteria critera = new DateExtensionCriteria(row[0], row[1]);
                        al.add(critera);
                    }
                } // for i
            } // if

            return al;
        }

        return getExtensionDateCriteria(userName);
    }

    public ArrayList getDateExtensionCriteria(String userName, String localFolder) throws DbUnavailableException,
            SQLException, SQLite.Exception {

        // Works like the newer-layout branch of getDateExtensionCriteria, restricted to rows whose
        // originalFileName begins with localFolder. LIKE with a trailing % is a prefix match, and
        // SQLite's LIKE ignores case for ASCII letters. Double quotes in the folder are doubled
        // because the value sits inside a double-quoted literal, and a null folder becomes the
        // text null in the pattern.
        String folder = getDoubleQuotedEscapedValue(localFolder);
        TableResult result = dBase
                .executeQuerySync(
                        userName,
                        "select distinct startDate, toExtension from "
                                + TABLE_NAME
                                + " where originalFileName like \""
                                + folder
                                + "%\" union select distinct startDate, fromExtension from "
                                + TABLE_NAME
                                + " where originalFileName like \""
                                + folder
                                + "%\" order by startDate, toExtension;");

        ArrayList al = new ArrayList();// not all rows are real

        if (result != null) {
            for (int i = 0; i < result.rows.size(); i++) {
                String[] row = (String[]) result.rows.elementAt(i);
                if (row != null && row[0] != null && row[0].length() > 0) {
                    DateExtensionCriteria critera = new DateExtensionCriteria(row[0], row[1]);
                    al.add(critera);

                }
            } // for i
        } // if
        return al;
    }

    public ArrayList getExtensionDateCriteria(String userName, String localFolder) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        
        // The extension-first form of the folder-restricted query, with the same extension
        // filtering and null-text handling as getExtensionDateCriteria.
        String folder = getDoubleQuotedEscapedValue(localFolder);
        TableResult result = dBase
                .executeQuerySync(
                        userName,
                        "select distinct startDate, toExtension from "
                        + TABLE_NAME
                        + " where originalFileName like \""
                        + folder
                        + "%\" union select distinct startDate, fromExtension from "
                        + TABLE_NAME
                        + " where originalFileName like \""
                        + folder
                        + "%\" order by toExtension, startDate;"); 

        ArrayList al = new ArrayList();// not all rows are real

        if (result != null) {
            for (int i = 0; i < result.rows.size(); i++) {
                String[] row = (String[]) result.rows.elementAt(i);
                if (row != null && row[1] != null && row[1].length() > 0) {
                    if(row[1].equals("null"))
                    {
                        // the text "null" stands for a missing extension
                        row[1] = null;
                    }
                    DateExtensionCriteria critera = new DateExtensionCriteria(row[0], row[1]);
                    al.add(critera);

                }
            } // for i
        } // if

        return al;
    }
    
    public long getRowCount(String userName) throws DbUnavailableException, SQLException, SQLite.Exception {
        // count(*) always returns one row, whose text is parsed as a long.
        return Long.parseLong(executeQuery(userName, "SELECT count(*) FROM " + TABLE_NAME + ";"));
    }

    public boolean isTableExisting(String userName, String tableName) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        TableResult result = dBase.executeQuerySync(userName, "PRAGMA table_info(" + tableName + ");");
        return result.rows.size() > 0;
    }

    public long getSizeOfAllRecordings(String userName) throws NumberFormatException, DbUnavailableException,
            SQLException, SQLite.Exception {
        // Sums the stored fileSize column; a null value, as SUM gives for an empty table, becomes
        // 0.
        Object res = executeQuery(userName, "SELECT SUM(fileSize) FROM " + TABLE_NAME + ";");
        return (res == null ? 0 : Long.parseLong((String) res));
    }

    public long getSizeOfUnarchivedRecordings(String userName) throws NumberFormatException, DbUnavailableException,
            SQLException, SQLite.Exception {
        // Sums only rows with archived=0, the flag that the batch archive methods set to 1.
        Object res = executeQuery(userName, "SELECT SUM(fileSize) FROM " + TABLE_NAME + " where archived=0;");
        return (res == null ? 0 : Long.parseLong((String) res));
    }

    public long getNumberOfUnarchivedRecordings(String userName) throws NumberFormatException, DbUnavailableException,
            SQLException, SQLite.Exception {
        Object res = executeQuery(userName, "SELECT COUNT(*) FROM " + TABLE_NAME + " where archived=0;");
        return (res == null ? 0 : Long.parseLong((String) res));
    }

    public long getSizeOfTaggedRecordings(String userName) throws NumberFormatException, DbUnavailableException,
            SQLException, SQLite.Exception {
        // Sums only rows with tagged=1, the flag set by the updateTagging methods.
        Object res = executeQuery(userName, "SELECT SUM(fileSize) FROM " + TABLE_NAME + " where tagged=1;");
        return (res == null ? 0 : Long.parseLong((String) res));
    }

    public long getNumberOfTaggedRecordings(String userName) throws NumberFormatException, DbUnavailableException,
            SQLException, SQLite.Exception {
        Object res = executeQuery(userName, "SELECT COUNT(*) FROM " + TABLE_NAME + " where tagged=1;");
        return (res == null ? 0 : Long.parseLong((String) res));
    }

    /*
     * Get the oldest unarchived recordings, stopping before the one at which
     * the accumulated size (file sizes in bytes) reaches megaBytesSpace
     * megabytes of 1,000,000 bytes.
     */
    public ArrayList getUnarchivedRecordings(String userName, long megaBytesSpace) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // All unarchived rows are loaded, oldest first, before the size cut is applied.
        ArrayList all = executeListQuery(userName, "SELECT * FROM " + TABLE_NAME
                + " where archived='0' order by startDateTime;");
        ArrayList selected = new ArrayList();
        long size = 0;
        // Each file's length is read from disk through getFileSize, not from the fileSize column,
        // and a missing file counts as 0. With megaBytesSpace 2 the limit is 2,000,000 bytes.
        // Sizes 800,000 and 900,000 give running totals of 800,000 and 1,700,000 and are kept; a
        // third of 500,000 brings the total to 2,200,000 and stops the loop, so two recordings are
        // returned. A megaBytesSpace of 0 returns an empty list.
        for (int i = 0; i < all.size(); i++) {
            Recording rec = (Recording) all.get(i);
            size = size + getFileSize(rec);
            if (size >= megaBytesSpace * 1000000) {
                break;
            }

            selected.add(rec);
        }
        return selected;
    }

    /*
     * get all records that were older than the staleDate
     */
    public String[][] getStaleRecordings(String userName, long staleDate, int maxRows) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // staleDate is compared with startDateTime, which holds Date.getTime() milliseconds, so it
        // must be in epoch milliseconds too. The result has one inner array per row, oldest first
        // and at most maxRows, each holding pKey and originalFileName as strings.
        String query = new String("SELECT pKey, originalFileName FROM " + TABLE_NAME + " WHERE startDateTime < "
                + staleDate + " order by startDateTime" + " limit " + maxRows + ";");
        TableResult result = dBase.executeQuerySync(userName, query);
        // Sized from the result's nrows and ncolumns, so each inner array starts as two nulls, and
        // a null row from the result leaves those in place.
        String rows[][] = new String[result.nrows][result.ncolumns];
        if (result != null) {
            for (int idx = 0; idx < result.rows.size(); idx++) {
                String[] row = (String[]) result.rows.elementAt(idx);

                if (row != null) {
                    rows[idx] = row;
                }
            }// for
        }// if

        return rows;
    }

    /*
     * get all records pKeys and filenames according to time order.
     */
    public String[][] getTimeOrderedRecordings(String userName, int maxRows) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // Returns every row's pKey and file name, oldest first and at most maxRows, in the same
        // two-column layout as getStaleRecordings.
        String query = new String("SELECT pKey, originalFileName FROM " + TABLE_NAME + " order by startDateTime"
                + " limit " + maxRows + ";");
        TableResult result = dBase.executeQuerySync(userName, query);
        String rows[][] = new String[result.nrows][result.ncolumns];
        if (result != null) {
            for (int idx = 0; idx < result.rows.size(); idx++) {
                String[] row = (String[]) result.rows.elementAt(idx);

                if (row != null) {
                    rows[idx] = row;
                }
            }// for
        }// if

        return rows;
    }

    /*
     * get all archived records' pKeys and filenames according to time order.
     */
    public String[][] getTimeOrderedArchivedRecordings(String userName, int maxRows) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // Works like getTimeOrderedRecordings but returns only rows with archived=1.
        String query = new String("SELECT pKey,originalFileName FROM " + TABLE_NAME + " WHERE archived=1"
                + " order by startDateTime" + " limit " + maxRows + ";");
        TableResult result = dBase.executeQuerySync(userName, query);
        String rows[][] = new String[result.nrows][result.ncolumns];
        if (result != null) {
            for (int idx = 0; idx < result.rows.size(); idx++) {
                String[] row = (String[]) result.rows.elementAt(idx);

                if (row != null) {
                    rows[idx] = row;
                }
            }// for
        }// if

        return rows;
    }

    /**
     * Copies every row of otherTable into this table in a single transaction through
     * insertBatchRecords. Inserts pass NULL for pKey, so copied rows get new keys here, and
     * fileSize is measured again from the files on disk. With a unique callIndex, one row sharing
     * date, time and channel with an existing row fails the one transaction string that carries
     * every insert. The same userName is used for reading and writing.
     */
    public void mergeTable(String userName, RecordingTable otherTable) throws DbUnavailableException, SQLException,
            SQLite.Exception {

        System.out.println("Merge begin : " + new Date());

        insertBatchRecords(userName, otherTable.getAllRecordings(userName));
        System.out.println("Merge end : " + new Date());

    }

    public ArrayList executeListQuery(String userName, String query) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        // Each non-null row becomes a Recording through RecordingFactory.getRecording. The callers
        // in this class pass SELECT * queries on Recording, so every row carries all columns in
        // table order.
        return makeRecordingArray(dBase.executeQuerySync(userName, query));
    }

    public void executeListQuery(String userName, String query, Callback callback) throws DbUnavailableException,
            SQLException, SQLite.Exception {
        // Rows go straight to the callback; nothing is returned or collected.
        dBase.executeQuerySync(userName, query, callback);
    }

    public String[] executeStringListQuery(String userName, String query) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        TableResult result = dBase.executeQuerySync(userName, query);
        // Returns the first column of each row, one entry per row, with a null entry wherever a
        // row is null.
        String[] ret = new String[result.rows.size()];
        if (result != null) {
            for (int i = 0; i < result.rows.size(); i++) {

                String[] row = (String[]) result.rows.elementAt(i);
                if (row != null) {
                    ret[i] = row[0];
                }
            } // for i
        } // if
        return ret;
    }// executeStringListQuery

    public String executeQuery(String userName, String query) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        TableResult result = dBase.executeQuerySync(userName, query);

        // Returns the first column of the first row, so the query must return at least one row,
        // since elementAt(0) on an empty Vector throws ArrayIndexOutOfBoundsException. The
        // aggregate queries used by the callers always return one row.
        String row[] = (String[]) result.rows.elementAt(0);

        return row[0];
    }

    public String[] executeMultiReturnQuery(String userName, String query) throws DbUnavailableException, SQLException,
            SQLite.Exception {
        // Returns the whole first row, or null when the query returns none, a case
        // getSearchRangeResult checks for.
        TableResult result = dBase.executeQuerySync(userName, query);

        if (result.rows.size() == 0) {
            return null;
        }

        return (String[]) result.rows.elementAt(0);
    }

    public void rollback(String userName) throws DbUnavailableException, SQLException, SQLite.Exception {
        // Sent after a failed batch string so that the statements that ran inside BEGIN
        // TRANSACTION before the failure are undone.
        dBase.executeQuerySync(userName, "rollback;");
    }

    private ArrayList makeRecordingArray(TableResult result) {
        // A null result gives an empty list, and null rows are skipped.
        ArrayList al = new ArrayList();
        if (result != null) {
            for (int i = 0; i < result.rows.size(); i++) {
                String[] row = (String[]) result.rows.elementAt(i);
                if (row != null) {
                    al.add(RecordingFactory.getRecording(row));
                }
            }
        } // if

        return al;
    }

    /**
     * Doubles each single quote, the SQL way to write one inside a '...' literal, so x'y becomes
     * x''y. A null value is returned unchanged.
     */
    private String getEscapedValue(String value) {
        String escapedValue = value;
        if (escapedValue != null) {
            escapedValue = escapedValue.replaceAll("'", "''");
        }
        return escapedValue;
    }

    private String getDoubleQuotedEscapedValue(String value) {
        // Doubles each double quote for use inside a "..." literal, as the folder LIKE patterns
        // need; null stays null.
        return value == null ? null : value.replaceAll("\"", "\"\"");
    }

    /**
     * Measures the file named by getFileName on disk at call time. A null name gives 0, and
     * File.length() also returns 0 for a file that does not exist.
     */
    private long getFileSize(Recording r) {
        long size = 0;
        if (r.getFileName() != null) {
            File f = new File(r.getFileName());
            size = size + f.length();
        }
        return size;
    }

    /**
     * Static, so it is set when the class loads, before any constructor runs, even though it is
     * declared last.
     */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.pmodel");

} // class
