/*
 * Presents a list of Recording objects as a read-only table of string cells, showing only the
 * columns the current user's preferences switch on. setupCurrentColumns turns the preference
 * BitSet into a list of visible header names and a matching array of column IDs. getValueAt sends
 * each view column index through that array to a switch that formats one Recording field. Both
 * constructors run setupCurrentColumns, so preferences are read at construction and again only if
 * it is called later.
 */
package com.talnetix.app.remoteui.search;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.recordings.RecordingDisplayStatus;
import com.talnetix.base.util.DateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CallListModel extends AbstractTableModel {

    /**
     * Column IDs start at 1. The entry at position i of allColumnIDs has ID i + 1, and the same
     * position i is its BitSet bit and its index in getPossibleColumnNames.
     */
    public static final int CALL_DATE_TR = 1;

    public static final int CALL_TIME_TR = 2;
    
    public static final int CALL_DATE_LOCAL = 3;

    public static final int CALL_TIME_LOCAL = 4;

    public static final int LENGTH = 5;

    public static final int NUMBER = 6;

    public static final int CALL_DIRECTION = 7;

    public static final int STATUS = 8;

    public static final int CHANNEL = 9;

    public static final int NOTES = 10;

    public static final int RECORDER_ID = 11;

    public static final int AGENT_NAME = 12;

    public static final int TO_EXTENSION = 13;

    public static final int FROM_EXTENSION = 14;

    public static final int MAPPED_TO_NUMBER = 15;

    public static final int MAPPED_FROM_NUMBER = 16;

    public static final int RAW_TO_NUMBER = 17;

    public static final int RAW_FROM_NUMBER = 18;

    public static final int DTMF_DIGITS = 19;

    

    // used for formatting the dates
    private SimpleDateFormat longDateFormat = new SimpleDateFormat(
            "dd MMM yyyy");

    /**
     * This order must match getPossibleColumnNames exactly, because setupCurrentColumns pairs the
     * two arrays by index.
     */
    public static final int[] allColumnIDs = { CALL_DATE_TR, CALL_TIME_TR,
            CALL_DATE_LOCAL,CALL_TIME_LOCAL, LENGTH, NUMBER, CALL_DIRECTION, STATUS,
            CHANNEL, NOTES, RECORDER_ID, AGENT_NAME, TO_EXTENSION, FROM_EXTENSION,
            MAPPED_TO_NUMBER, MAPPED_FROM_NUMBER, RAW_TO_NUMBER, RAW_FROM_NUMBER,
            DTMF_DIGITS };

    /**
     * Builds the localised headers anew on each call, one per entry of allColumnIDs and in the
     * same order.
     */
    public static String[] getPossibleColumnNames() {
        String[] names = {
                Messages.getString("CallListModel.Date(TR)_2"), //$NON-NLS-1$
                Messages.getString("CallListModel.Time(TR)_3"), //$NON-NLS-1$
                Messages.getString("CallListModel.Date(local)_4"), //$NON-NLS-1$
                Messages.getString("CallListModel.Time(local)_5"), //$NON-NLS-1$
                Messages.getString("CallListModel.Length_6"), //$NON-NLS-1$
                Messages.getString("CallListModel.Number_7"), //$NON-NLS-1$
                Messages.getString("CallListModel.Direction_8"), //$NON-NLS-1$
                Messages.getString("CallListModel.Status_9"), //$NON-NLS-1$
                Messages.getString("CallListModel.Channel_10"), //$NON-NLS-1$
                Messages.getString("CallListModel.Notes_11"), //$NON-NLS-1$
                Messages.getString("CallListModel.RecorderID"), //$NON-NLS-1$
                Messages.getString("CallListModel.AgentName"), //$NON-NLS-1$
                Messages.getString("CallListModel.toExtension"), //$NON-NLS-1$
                Messages.getString("CallListModel.fromExtension"), //$NON-NLS-1$
                Messages.getString("CallListModel.mappedToNumber"), //$NON-NLS-1$
                Messages.getString("CallListModel.mappedFromNumber"), //$NON-NLS-1$
                Messages.getString("CallListModel.rawToNumber"), //$NON-NLS-1$
                Messages.getString("CallListModel.rawFromNumber"), //$NON-NLS-1$
                Messages.getString("CallListModel.dtmfDigits") //$NON-NLS-1$
        };
        return names;
    }

    /**
     * Holds the IDs of the enabled columns, packed from position 0. Slots at or past
     * getColumnCount are not read and keep whatever an earlier setup left there.
     */
    private int[] currentColumnIDs = new int[allColumnIDs.length];

    /**
     * Default visibility: bits 0 to 10 are set, then 2, 3, 4 and 10 are cleared. That leaves bits
     * 0, 1, 5, 6, 7, 8 and 9, which are CALL_DATE_TR, CALL_TIME_TR, NUMBER, CALL_DIRECTION,
     * STATUS, CHANNEL and NOTES. Bits 11 to 18 stay off.
     */
    public BitSet getDefaultEnabler() {
        BitSet set = new BitSet(allColumnIDs.length);
        for (int i = 0; i < allColumnIDs.length; i++) {
            set.set(i, false);
        }
        // now switch on the first set
        for (int i = 0; i < 11; i++) {
            set.set(i, true);
        }
        set.set(2, false); //switch off the date local bit
        set.set(3, false); //switch off the time local bit
        set.set(4, false); //switch off the length bit
        set.set(10, false);
        return set;
    }

    /*
     * Used to tell the model whether a column is to be displayed or not.
     */
    private BitSet columnEnabler;

    /**
     * Visible header names in view order, matching the filled part of currentColumnIDs position
     * for position.
     */
    private ArrayList currentColumnNames;

    /**
     * The backing list with one Recording per row. getRecording, getValueAt and setValueAt cast
     * its elements to Recording.
     */
    private List calls;

    public Recording getRecording(int index) {
        return (Recording) calls.get(index);
    }

    /**
     * Example: with bits 0, 1 and 5 set, the names become Date(TR), Time(TR) and Number, and
     * currentColumnIDs starts 1, 2, 6, so view column 2 shows NUMBER. Bits beyond the 19 names are
     * never checked. No table structure event is fired here.
     */
    public void setupCurrentColumns() {
        String allColumnNames[] = getPossibleColumnNames();
        currentColumnNames = new ArrayList();
        columnEnabler = CurrentUser.getCurrentUser().getColumnPreferences();
        int columnID = 0;
        for (int i = 0; i < allColumnNames.length; i++) {
            if (columnEnabler.get(i)) {
                currentColumnNames.add(allColumnNames[i]);
                
                currentColumnIDs[columnID++] = allColumnIDs[i];
            }
        }
    }

    public CallListModel() {
        this(new ArrayList());
        setupCurrentColumns();
    }

    /**
     * The given list is kept, not copied, so changes the caller makes to it show up in the model.
     * A null list is replaced by an empty one.
     */
    public CallListModel(List callList) {
        this.calls = callList;
        if (this.calls == null) {
            this.calls = new ArrayList();
        }
        setupCurrentColumns();
    }

    /**
     * Appends to the backing list without firing any table event.
     */
    public void addAll(ArrayList callList) {
        this.calls.addAll(callList);
    }

    /**
     * Always a string representation when getColumnClass is called.
     */
    public Class getColumnClass(int columnIndex) {
        
        // Every column reports String, which matches getValueAt: it only ever returns a String or
        // null.
        String str = new String();
        return str.getClass();
    }

    public int getColumnCount() {
        return currentColumnNames.size();
    }

    public String getColumnName(int columnIndex) {
        return (String) currentColumnNames.get(columnIndex);
    }

    /**
     * Returns the visible headers in view order, not every possible header.
     */
    public String[] getAllColumnNames() {
        return (String[]) currentColumnNames.toArray(new String[0]);
    }

    public int getRowCount() {
        return this.calls.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Recording rec = (Recording) this.calls.get(rowIndex);

        // Turns the view column position into its column ID, and the switch below picks the
        // Recording field from that ID. An ID with no matching case leaves the result null.
        int columnID = currentColumnIDs[columnIndex];
        String retVal = null;

        switch (columnID) {
        case CALL_DATE_TR:
            // The TR date is parsed from the recording's start-date value, while the local date
            // and time columns format getStartDateTime instead.
            Date d = DateTimeFormatter.getDate(rec.getStartDate());
            retVal = DateTimeFormatter.getPrintableDateFormat().format(d);
            break;
        case CALL_TIME_TR:
            retVal = rec.getStartTime();
            break;
        case CALL_DATE_LOCAL:
            Date date = rec.getStartDateTime();
            retVal = DateTimeFormatter.getPrintableDateFormat().format(date);
            break;
        case CALL_TIME_LOCAL:
            date = rec.getStartDateTime();
            retVal = DateTimeFormatter.getFormattedTime(date, false);
            break;
        case LENGTH:
            retVal = rec.getDisplayCallLength();
            break;
        case NUMBER:
            // NUMBER shows the raw to-number with null or the text "null" turned into an empty
            // string. RAW_TO_NUMBER returns the same value without that cleanup.
            retVal = checkNull(rec.getRawToCli());
            break;
        case CALL_DIRECTION:
            retVal = CallDirection.lookup(rec.getCallDirection()).toString();
            break;
        case STATUS:
            RecordingDisplayStatus rds = new RecordingDisplayStatus(rec);
            retVal = rds.getDisplayStatus();
            break;
        case CHANNEL:
            retVal = makeString(rec.getChannelNumber());
            break;
        case NOTES:
            retVal = checkNull(rec.getNotes());
            break;
        case RECORDER_ID:
            retVal = rec.getRecorderID();
            break;
        case AGENT_NAME:
            retVal = rec.getAgentName();
            break;
        case TO_EXTENSION:
            retVal = rec.getToExtension();
            break;
        case FROM_EXTENSION:
            retVal = rec.getFromExtension();
            break;
        case MAPPED_TO_NUMBER:
            retVal = rec.getMapToCli();
            break;
        case MAPPED_FROM_NUMBER:
            retVal = rec.getMapFromCli();
            break;
        case RAW_TO_NUMBER:
            retVal = rec.getRawToCli();
            break;
        case RAW_FROM_NUMBER:
            retVal = rec.getRawFromCli();
            break;
        case DTMF_DIGITS:
            retVal = rec.getDtmfDigits();
            break;
        }

        return retVal;
    }

    /**
     * Pads a one-character number with a leading zero: 7 gives "07" and 12 stays "12". -5 is
     * already two characters and stays "-5".
     */
    private String makeString(int s) {
        String s1 = String.valueOf(s);
        if (s1.length() == 1) {
            s1 = "0" + s1;
        }
        return s1;
    }

    /**
     * Treats both a real null and the literal text "null" as empty.
     */
    private String checkNull(String s) {
        if (s == null || s.equals("null")) {
            return "";
        }
        return s;

    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * The deletion event is fired after the removal, so listeners see the new row count. Later
     * rows move up by one index.
     */
    public void removeRow(int row) {
        this.calls.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Recording rec = (Recording) this.calls.get(rowIndex);
        switch (columnIndex) {
        case CALL_DIRECTION:
            rec.setNotes((String) aValue);
            break;

        }
    }
}
