/*
 * A timer task that warns when the disk is fuller than the configured reminder percentage. The
 * constructor schedules the task on its own timer, so checks start on their own once an instance
 * is built. On each tick, run calls doArchiveReminderCheck, which exits early unless the reminder
 * is enabled and the unit is idle. It then broadcasts a notification and shows a dialog when usage
 * is above the setting. The boxDisplayed flag is shared across ticks so that a second dialog is
 * not opened over one still on screen.
 */
package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;
import com.talnetix.app.embeddedui.common.security.PasswordChecker;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import java.awt.Frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveReminder extends SafeTimerTask {
    private SwFrame          frame;
    private boolean          boxDisplayed = false;
    private SafeTimer        timer        = new SafeTimer(true, "ArchiveReminderTimer");
    private static Logger    logger       = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.util");

    /**
     * Reminder dialog that reports false from onSessionTimout, so it stays on screen while no one
     * is logged in.
     */
    private class ReminderDlg extends MessageOkDlg {
        private static final long serialVersionUID = 5638031404117647847L;

        public ReminderDlg(Frame owner) {
            super(owner);
        }

        public boolean onSessionTimout() {
            // override to prevent session timout
            return false;
        }

    }

    public ArchiveReminder(SwFrame frame) {
        super("ArchiveReminderTask");
        this.frame = frame;
        setGUITask(true);
        // The task is scheduled with a 60000 delay and a 60000 period, then given the timer
        // through setTimer.
        timer.schedule(this, 60000, 60000);
        setTimer(timer);
    }

    public static int getDiskPercentage() {
        return RecorderStatusMgr.getDiskSpace();
    }

    /**
     * Six guards each return early, and the reminder appears only if none of them applies.
     */
    public synchronized void doArchiveReminderCheck() {

        if (!EmbeddedDB.getInstance().getAutoArchiveSettings().isEnableDiskFullReminder()) {
            return;
        }
        if (RecorderStatusMgr.isStartupInProgress()) {
            return;
        }

        if (boxDisplayed) {
            // dont stack msgs
            return;
        }

        // skip while somebody is logged in
        if (!SessionManager.getInstance().isSessionTimedOut()) {
            return;
        }

        // are we archiving? if so - no msg
        if (RecorderStatusMgr.isArchiving()) {
            return;
        }

        // is the box open/close in process?
        if (PasswordChecker.isBoxOpen()) {
            // we dont allow logging in/out while in the process of open/close
            return;
        }

        // check current usage against the reminder percent
        int currentDiskSpace = getDiskPercentage();

        // get user percent
        int reminderDiskSpace = EmbeddedDB.getInstance().getAutoArchiveSettings().getDiskFullReminderPercentage();

        // The test is strictly greater than: with the setting at 80, usage of 80 shows nothing and
        // usage of 81 shows the dialog.
        if (currentDiskSpace > reminderDiskSpace) {
            // display the reminder
            NotificationUtility.broadcast(NotificationDB.ARCHIVE_REMINDER);
            // The flag is set before setVisible and cleared after it returns, so a check that runs
            // while setVisible has not returned exits at the boxDisplayed guard.
            boxDisplayed = true;
            ReminderDlg dlg = new ReminderDlg(frame);
            dlg.setHeading(Messages.getString("ArchiveReminder.Hard_Disk_Drive_Getting_Full_2"));
            dlg.setMessage(StringUtils.printf(Messages.getString("ArchiveReminder.Hard_Disk_Drive_is_%d%_full._Auto_deletion_of_calls_will_occur_at_100%_usage_3"), currentDiskSpace));
            dlg.setVisible(true);
            dlg.dispose();
            boxDisplayed = false;
        }
    }

    /**
     * Any Exception from the check is logged here instead of propagating out of the timer task.
     */
    public void run() {
        try {
            doArchiveReminderCheck();
        } catch (Exception e) {
            logger.error("Unexpected Exception", e);
        }
    }
}
