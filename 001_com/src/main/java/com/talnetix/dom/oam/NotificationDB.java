/*
 * Defines the identifiers of system notifications as consecutive integers from 0 to 27, plus a
 * table of Notification records each holding an identifier, a number from 1 to 3 and its text.
 * Callers such as ExtensionEventNotifier fetch a record with records[CONSTANT], so each entry's
 * position in the array must equal its constant; inserting or reordering entries would make later
 * lookups return the wrong record. The table is built once during static initialisation and shared
 * by every caller.
 */
package com.talnetix.dom.oam;

/**
 * Holds only static members, so it is used through the class name and needs no instance.
 */
public class NotificationDB
{
    //
    //
    // ----- M E M B E R S -----
    //
    //
    public static final int RECORDER_INIT = 0;
    /**
     * The constants run without gaps, which lets them double as indexes into records.
     */
    public static final int RECORDER_FINI = 1;
    public static final int START_RECORDING = 2;
    public static final int STOP_RECORDING = 3;
    public static final int PURGING_STALE = 4;
    public static final int PURGING_LOCKED = 5;
    public static final int PURGING_UNLOCKED = 6;
    public static final int QUICK_REBUILD = 7;
    public static final int FULL_REBUILD = 8;
    public static final int DB_CORRUPT = 9;
    public static final int START_ARCHIVE = 10;
    public static final int STOP_ARCHIVE = 11;
    public static final int ARCHIVE_REMINDER = 12;
    public static final int MEDIA_FULL = 13;
    public static final int MEDIA_BAD = 14;
    public static final int SHARE_FULL = 15;
    public static final int SHARE_ACCESS = 16;
    public static final int FILTER_REMINDER = 17;
    public static final int LICENSE_EXPIRED = 18;
    public static final int NO_CHANNEL = 19;
    public static final int LONG_CALL = 20;
    /**
     * ExtensionEventNotifier sends this when a recording involving a configured extension begins
     * or is first seen on an update, if that extension's settings enable it.
     */
    public static final int CALL_START = 21;
    /**
     * Sent when a recording involving a configured extension ends, subject to that extension's
     * call-end setting.
     */
    public static final int CALL_END = 22;
    /**
     * Raised by the periodic quiet check once an extension has had no call for its configured
     * period; the check then restarts its count, so the event repeats each period while the
     * extension stays idle.
     */
    public static final int QUIET_EXTENSION = 23;
    public static final int USB_ACCESS = 24;
    public static final int USB_FULL = 25;
    public static final int USB_RESERVED_DIRNAME = 26;
    /**
     * The highest value; a new notification takes the next number here and a matching entry
     * appended at the end of records, so the index and the array position stay equal.
     */
    public static final int PURGING_ARCHIVED = 27;

    // Extra information recorded for CALL_* events:
    // - extension
    // Extra information recorded for QUIET_EXTENSION events:
    // - extension

    // Text records are defined in code, indexed by the constants above.
    public static final Notification[] records =
    {
        new Notification(RECORDER_INIT, 1,
            new String("The system is initialising")),
        new Notification(RECORDER_FINI, 1,
            new String("The system is shutting down")),
        new Notification(START_RECORDING, 1,
            new String("Recording started")),
        new Notification(STOP_RECORDING, 1,
            new String("Recording ceased")),
        new Notification(PURGING_STALE, 1,
            new String("Purging recordings older than specified lifetime")),
        new Notification(PURGING_LOCKED, 2,
            new String("Purging LOCKED recordings to free DB and disk space")),
        new Notification(PURGING_UNLOCKED, 1,
            new String("Purging recordings to free DB and disk space")),
        new Notification(QUICK_REBUILD, 2,
            new String("Quick database rebuild in progress")),
        new Notification(FULL_REBUILD, 2,
            new String("Full database rebuild in progress")),
        new Notification(DB_CORRUPT, 3,
            new String("The database is corrupt or in a state which " +
            "prevents normal operation")),
        new Notification(START_ARCHIVE, 1,
            new String("The system started a new archiving session")),
        new Notification(STOP_ARCHIVE, 1,
            new String("The system completed an archiving session")),
        new Notification(ARCHIVE_REMINDER, 2,
            new String("Archive reminder - hard disk free space is low")),
        new Notification(MEDIA_FULL, 2,
            new String("Disc full")),
        new Notification(MEDIA_BAD, 2,
            new String("Unsupported or unusable disc media")),
        new Notification(SHARE_FULL, 2,
            new String("Network Share full")),
        new Notification(SHARE_ACCESS, 2,
            new String("Can not connect or write to Network Share")),
        new Notification(FILTER_REMINDER, 2,
            new String("Filter reminder - air intake filter needs attention")),
        new Notification(LICENSE_EXPIRED, 2,
            new String("The channel license expired")),
        new Notification(NO_CHANNEL, 2,
            new String("Dropping call, no channel available")),
        new Notification(LONG_CALL, 2,
            new String("Terminating recording for a long call")),
        new Notification(CALL_START, 1,
            new String("Call started on the specified extension")),
        new Notification(CALL_END, 1,
            new String("Call ended on the specified extension")),
        new Notification(QUIET_EXTENSION, 2,
            new String("The system detected lack of activity (new calls) " +
            "on the specified extension")),
        new Notification(USB_ACCESS, 2,
            new String("Can not attach USB key")),
        new Notification(USB_FULL, 2,
            new String("USB key full")),
        new Notification(USB_RESERVED_DIRNAME, 2,
            new String("Reserved archive directory name in use")),
        new Notification(PURGING_ARCHIVED, 2,
            new String("Purging archived recordings as instructed " +
            "after copleting archive")),
    };
}
