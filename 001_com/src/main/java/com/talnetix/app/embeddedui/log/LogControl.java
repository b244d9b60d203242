/*
 * Runs the recent-call log screen: it builds a LogView over a SwRecentCallListModel, keeps the
 * view current with a once-a-second timer task, and maps keypad presses on the selected row to
 * monitoring, session time-out, tagging and locking. Each tick, the timer task asks the model
 * whether a call is being observed. If one is, it keeps that row shown, marks the view as
 * monitoring and blocks arrow keys; disk usage is refreshed only every sixtieth tick. Key handling
 * always resolves the selected recording first, and with no selection only the stop key acts.
 * Monitoring goes through MonitorClientManager, with a warning dialog for each way it can fail to
 * start.
 */
package com.talnetix.app.embeddedui.log;

import com.talnetix.app.bom.EncoderNames;
import com.talnetix.app.bom.Recording;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.TRLanEmbeddedControl;
import com.talnetix.app.embeddedui.common.BaseControl;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SessionState;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.table.SwRecentCallListModel;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogControl extends BaseControl implements ListSelectionListener {

    //=========================================================================
    // PRIVATE ATTRIBUTES
    //=========================================================================
    private SwRecentCallListModel model;
    private LogView view;
    private SafeTimer logControlTimer;
    private SafeTimerTask logControlWorker;


    /**
     * Constructor
     * @param control
     */
    public LogControl(TRLanEmbeddedControl control) {
        super(control);
        
        logger.debug("Initialise log control.");
        String title = LanguageBundle.getInstance().getText("log_view");
        model = new SwRecentCallListModel();
        view = new LogView(model, title);
        // Listening to selection changes lets valueChanged move the anchor index onto the newly
        // selected row.
        view.getTable().getSelectionModel().addListSelectionListener(this);
        
        logControlTimer = new SafeTimer(false, "Log Control Timer");
        logControlWorker = new SafeTimerTask("Log Control Worker") {
            // With the 1000 ms period used below, 60 ticks are about one minute. So the call count
            // updates every second but disk usage only about once a minute.
            private final int TCKS_PER_MINUTE = 60;
            private int currentTicks = 0;
            public void run() {
                // update
                view.refreshCallCount();

                // if observing a channel, scroll to the channel and block the keys
                if (model.isCallObserved()) {
                    // select and highlight the observed channel
                    int row = model.getObservedCallRow();
                    // This is re-applied on every tick, not only when monitoring starts, so the
                    // observed row is brought back into view each second.
                    view.getTable().displayTableRow(row, true);
                    // show status
                    view.setMonitoring(true);
                    // block keys
                    view.getTable().enableArrowKeys(false);
                    // Table and scroll pane both stop reacting to arrow keys while a call is
                    // observed, keeping the selection on the monitored row. The else branch turns
                    // them back on at the first tick with no observed call.
                    view.getScrollPane().enableArrowKeys(false);
                }
                else {
                    // just update status
                    view.setMonitoring(false);
                    // do not block keys
                    view.getTable().enableArrowKeys(true);
                    view.getScrollPane().enableArrowKeys(true);
                }

                // Every row is marked as updated each second, so any model values that changed
                // since the last tick are redrawn without waiting for a structural change.
                model.fireTableRowsUpdated(0, model.getRowCount());
                currentTicks++;
                // The counter resets after reaching 60, so the first disk refresh from this task
                // comes roughly a minute after the 1 s start delay. The view's constructor has
                // already filled the label once.
                if (currentTicks >= TCKS_PER_MINUTE) {
                    view.refreshDiskUsage();
                    currentTicks = 0;
                }
            }
        };

        // The worker changes Swing components and the table model, so it runs on the event thread.
        logControlWorker.setGUITask(true);
        // The first run is one second after construction, then it repeats every second.
        logControlTimer.schedule(logControlWorker, 1000L, 1000L);
    }



    //=========================================================================
    // VIEW MANAGEMENT
    //=========================================================================

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        // The event gives a changed range. The method takes whichever end of it is now selected,
        // preferring the first index, and makes that the anchor. For example, moving from row 3 to
        // row 4 gives first 3 and last 4; row 3 is no longer selected, so the anchor becomes 4.
        int row = -1;
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        if (lsm.isSelectedIndex(e.getFirstIndex())) {
            row = e.getFirstIndex();
        } else if (lsm.isSelectedIndex(e.getLastIndex())) {
            row = e.getLastIndex();
        }

        if (row != -1) {
            // Setting the anchor is skipped when it already matches, so no redundant update is
            // made.
            if (lsm.getAnchorSelectionIndex() != row) {
                lsm.setAnchorSelectionIndex(row);
            }
        }
        else {
            // Neither end of the changed range is selected, so the anchor is cleared rather than
            // left on a row that lost its selection.
            lsm.setAnchorSelectionIndex(-1);
        }
    }


    //=========================================================================
    // KEY PAD MANAGEMENT
    //=========================================================================

    /**
     * @see com.talnetix.app.embeddedui.common.BaseControl#handleTRKeyPress(com.talnetix.app.embeddedui.common.event.TRKeyEvent)
     */
    public void handleTRKeyPress(TRKeyEvent e) {

        // A null result means no row is selected, for example in an empty table.
        Recording rec = getSelectedRecording();

        // If there is no call selected (i.e. if the table is empty),
        //  then only the stop key is valid.  This ensures that the
        //  session will be timed out, and the user will have to log back in
        //
        if (null == rec) {
            if (e.isStopKey()) {
                // Stop is the only key that works here; it ends the session so the user must log
                // in again.
                SessionManager.getInstance().timeOut();
            }
            return;
        }

        // Monitoring takes priority over all other invocations
        if (e.isPlayKey() || e.isSelectKey()) {

            // Play and select both toggle monitoring: a monitored row stops it, and any other row
            // starts monitoring on that recording's channel.
            if (rec.isMonitored()) {
                stopMonitoring();
            }

            else {
                startMonitoring(rec);
            }

        }
        else if (e.isStopKey()) {
            if (rec.isMonitored()) {
                stopMonitoring();
            } else {
                // On a row that is not monitored, stop ends the session instead of acting on the
                // recording.
                SessionManager.getInstance().timeOut();
            }
        }
        
        else if (e.isAsteriskKey()) {
            // The tag is flipped first, so the audit entry records the new tag, lock and archive
            // states. The role is "user" for standard users and "admin" otherwise.
            rec.setTagged(!rec.isTagged());
    
            // log an audit as user or admin
            if (SessionState.getInstance().isStandardUser())
               GenVAuditUtility.logFlagRecording("user", rec, rec.isTagged(), rec.isLocked(), rec.isArchived());
            else GenVAuditUtility.logFlagRecording("admin", rec, rec.isTagged(), rec.isLocked(), rec.isArchived());
        }
        else if (e.isHashKey()) {
            // Hash toggles the lock the same way, and the audit after it records the updated
            // flags.
            if (rec.isLocked()) {
                rec.clearLocked();
            }
            else {
                rec.setLocked();
            }
            
            // log an audit as user or admin
            if (SessionState.getInstance().isStandardUser())
               GenVAuditUtility.logFlagRecording("user", rec, rec.isTagged(), rec.isLocked(), rec.isArchived());
            else GenVAuditUtility.logFlagRecording("admin", rec, rec.isTagged(), rec.isLocked(), rec.isArchived());
        }
    }
    

    

    //=========================================================================
    // LOCK SCREEN HANDLING
    //=========================================================================

    public LogView getView() {
        return view;
    }

    
    public void handleEnterScreen() {
        /* do nothing */
    }

    
    public void handleLeaveScreen() {
        // Local monitoring is stopped whichever channel it is on, so leaving the screen never
        // leaves monitoring running in the background.
        if (MonitorClientManager.getInstance().isLocalMonitoringActive()) {
            stopMonitoring();
        }
    }


    public void handleLocked() {
        // Locking puts the selection back on the first row and first column.
        view.getTable().changeSelection(0, 0, false, false);
    }
    
    
    //=========================================================================
    // MODEL ACCESS / MANIPULATION METHODS
    //=========================================================================

    private Recording getSelectedRecording() {
        int row = view.getTable().getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, which becomes null here.
        return row<0 ? null : model.getRecording(row);        
    }
    


    //=========================================================================
    // MONITORING CONTROL
    //=========================================================================

    /**
     * Stop local monitoring
     */
    private void stopMonitoring() {
        // No recording is passed in, so this stops whatever local monitoring is active, not one
        // particular channel.
        MonitorClientManager.getInstance().stopLocalMonitoring();
    }


    /**
     * Start monitoring the channel of the given recording
     * @param rec
     */
    private void startMonitoring(Recording rec) {

        // The decoder check comes before any monitoring attempt, so an unsupported encoding only
        // shows a dialog naming the encoder.
        if (!DecoderSelector.getInstance().hasDecoder(rec.getAudioEncoding())) {
            MessageOkDlg dlg = new MessageOkDlg(appControl.getFrame());
            dlg.setTitle(Messages.getTitleString("LogControl.Warning_3"));
            dlg.setHeading(Messages.getString("LogControl.Monitoring_failed"));
            dlg.setMessage(StringUtils.printf(Messages.getString("MultiFilePlayer.InvalidMediaFormat"), EncoderNames.getEncoderName(rec.getAudioEncoding())));
            dlg.setVisible(true);
            return;
        }

        boolean isMonitoring = false;
        try {
            // A false result and a MonitoringDisabledException each show their own message under
            // the same title and heading. Only a successful start writes a monitoring audit entry,
            // with the same user/admin role choice as tagging.
            isMonitoring = MonitorClientManager.getInstance().startLocalMonitoring(rec.getChannelNumber());
            if (!isMonitoring) {
                MessageOkDlg dlg = new MessageOkDlg(appControl.getFrame());
                dlg.setTitle(Messages.getTitleString("LogControl.Warning_3"));
                dlg.setHeading(Messages.getString("LogControl.Monitoring_failed"));
                dlg.setMessage(Messages.getString("LogControl.Host_based_monitoring_not_possible"));
                dlg.setVisible(true);
            }
            else {
                if (SessionState.getInstance().isStandardUser())
                   GenVAuditUtility.logMonitorRecording("user", rec);
                else GenVAuditUtility.logMonitorRecording("admin", rec);
            }
        }
        catch (MonitoringDisabledException e) {
            MessageOkDlg dlg = new MessageOkDlg(appControl.getFrame());
            dlg.setTitle(Messages.getTitleString("LogControl.Warning_3"));
            dlg.setHeading(Messages.getString("LogControl.Monitoring_failed"));
            dlg.setMessage(Messages.getString("LogControl.Policy_prevents_monitoring"));
            dlg.setVisible(true);
        }


    }


    
    //=========================================================================
    // LOGGING
    //=========================================================================
    /** Logger Specification for the EmbeddedUI Log View Package */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.log");


}
