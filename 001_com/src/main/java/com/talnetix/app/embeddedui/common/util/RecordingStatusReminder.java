package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.dlg.InfoDlgUser;
import com.talnetix.app.embeddedui.common.security.PasswordChecker;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.recorder.RecorderStartMgrListener;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls every 20 seconds and shows a non-modal reminder while the session is timed out, the
 * recorder is not recording and a recording period is configured; also listens for recorder start
 * and stop to re-check soon after.
 */
public class RecordingStatusReminder implements RecorderStartMgrListener {

    //=========================================================================
    // USE CASE HOOKS
    //=========================================================================
    private SwFrame frame;



    //=========================================================================
    // PRIVATE ATTRIBUTES
    //=========================================================================
    private SafeTimer timer;
    private SafeTimerTask task;
    private InfoDlgUser dlgUser;


    //=========================================================================
    // LIFECYCLE MANAGEMENT
    //=========================================================================
    /**
     * Constructor
     * @param frame
     */
    public RecordingStatusReminder(SwFrame frame) {

        this.frame = frame;

        // At most one reminder dialog is kept; it is closed on recording or before a new one
        // replaces it.
        dlgUser = null;
        task = new SafeTimerTask("RecordingStatusReminderTask") {
            public void run() {
                try {
                    // Exceptions are caught here so one failed check does not end the repeating
                    // task.
                    doRecordingStatusCheck();
                } catch (Exception e) {
                    logger.error("Unexpected Exception", e);
                }
            }
        };

        // First delay and period are both 20000 ms.
        timer = new SafeTimer(true, "RecordingStatusReminder");
        task.setTimer(timer);
        timer.schedule(task, 20000L, 20000L);

        // Registering in the constructor makes startingRecorder and stoppingRecorder call
        // rescheduleTask from then on.
        RecorderStartMgr.getInstance().addListener(this);
    }



    //=========================================================================
    // GENERAL SUPPORT
    //=========================================================================
    /**
     * Checks the recording status of the recorder - if we are not recording, and
     * we have a recording period configured, then we should show a dialog to the
     * user.
     */
    public synchronized void doRecordingStatusCheck() {

        // Check if session is not timed out
        if (!SessionManager.getInstance().isSessionTimedOut()) {
            // Reminders only appear while the session is timed out, so a logged-in user is never
            // interrupted.
            return;
        }

        // Check if in the middle of startup, we don't want to put up dialogs
        if (RecorderStatusMgr.isStartupInProgress()) {
            return;
        }

        // Check to see if still recording
        if (Recorder.getInstance().isRecording()) {
            // Closes a reminder left open from before recording resumed, so it does not claim the
            // recorder is idle.
            if (dlgUser != null) {
                dlgUser.guiCloseDlg();
            }
            return;
        }

        // Check if dialog is already up
        if (dlgUser != null && dlgUser.isInProgress()) {
            // Leaves an open reminder in place rather than stacking a new one every 20 seconds.
            return;
        }

        // Don't even bother with the following checks
        // if someone is trying to unlock the box!
        if (PasswordChecker.isBoxOpen()) {
            return;
        }

        // Only remind the user if a recording period is configured
        if (!EmbeddedDB.getInstance().getGeneralSettings().isUseRecordingPeriod()) {
            return;
        }


        // Recorder not recording - show a dialog with the configured recording period
        String times = EmbeddedDB.getInstance().getGeneralSettings().getRecordingPeriod().toShortString();
        // Closes any finished or stale dialog before replacing the reference, so only one dialog
        // object stays in use.
        if (dlgUser != null) {
            dlgUser.guiCloseDlg();
        }
        dlgUser = new InfoDlgUser (frame, false);
        dlgUser.setShowOKButton(true);
        dlgUser.showDlg(
                        Messages.getTitleString("RecordingStatusReminder.Not_Recording_1"),
                        Messages.getString("RecordingStatusReminder.Not_Recording_2"),
                        StringUtils.printf(Messages.getString("RecordingStatusReminder.Currently_only_recording_from_%s_1"), times));

    }



    /**
     * Reset the status monitor timer task to run shortly, then every 20 seconds
     */
    private void rescheduleTask() {
        // The old task is cancelled first so two tasks never share the timer and check twice per
        // period.
        task.cancel();
        task = new SafeTimerTask("RecordingStatusReminderTask") {
            public void run() {
                try {
                    doRecordingStatusCheck();
                } catch (Exception e) {
                    logger.error("Unexpected Exception", e);
                }
            }
        };
        task.setTimer(timer);
        // A 100 ms first delay re-checks almost at once after a start or stop; the 20000 ms period
        // is unchanged.
        timer.schedule(task, 100L, 20000L);
    }



    //=========================================================================
    // RECORDER START MANAGER LISTENER INTERFACE
    //=========================================================================
    /**
     * @see com.talnetix.dom.recorder.RecorderStartMgrListener#startingRecorder()
     */
    public void startingRecorder() {
        rescheduleTask();
    }



    /**
     * @see com.talnetix.dom.recorder.RecorderStartMgrListener#stoppingRecorder()
     */
    public void stoppingRecorder() {
        rescheduleTask();
    }



    //=========================================================================
    // LOGGING
    //=========================================================================
    /** Logger Specification for the EmbeddedUI Util Package */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.util");

}
