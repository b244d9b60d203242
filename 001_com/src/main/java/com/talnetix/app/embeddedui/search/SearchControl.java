/*
 * Drives the call-search screen of the embedded recorder UI. Keypad events reach handleTRKeyPress,
 * which opens the search, archive and tagging dialogs, starts searches on background workers and
 * controls local playback of the selected recording. Search results come back through the
 * SearchListener callbacks, which store them in currentRecords or archiveSearchRecords, push them
 * to the table model through listChanged and finish the progress dialog held in infoDlgUser. The
 * archiveSearch flag decides which of the two lists the table, selection and playback read.
 * Archive playback mounts the configured device before opening a file and unmounts it in
 * handleStopPlay. Recent-calls mode repeats a main-database search on a timer and blinks its
 * button until the next key press.
 */
package com.talnetix.app.embeddedui.search;

import com.talnetix.app.bom.Recording;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.TRLanEmbeddedControl;
import com.talnetix.app.embeddedui.common.BaseControl;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SessionState;
import com.talnetix.app.embeddedui.common.dlg.InfoDlgUser;
import com.talnetix.app.embeddedui.common.dlg.LongMessageOKCancelDlg;
import com.talnetix.app.embeddedui.common.dlg.ManualArchiveDlg;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;
import com.talnetix.app.embeddedui.common.dlg.MessageYesNoCancelDlg;
import com.talnetix.app.embeddedui.common.dlg.SearchArchiveDlg;
import com.talnetix.app.embeddedui.common.dlg.SearchCallDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.table.SwSearchCallListModel;
import com.talnetix.app.embeddedui.common.util.PlaybackDriver;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.app.services.RecordingService;
import com.talnetix.app.services.ServiceException;
import com.talnetix.base.audio.PlaybackTimeListener;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchListener;
import com.talnetix.base.search.Searcher;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.archiver.ArchiveListener;
import com.talnetix.dom.archiver.ArchiveOptions;
import com.talnetix.dom.archiver.Archiver;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.player.LocalPlaybackClient;
import com.talnetix.dom.player.PlaybackClientManager;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the listener for search results, archive progress, table selection and playback
 * end. The instance is published through getInstance once the constructor has run.
 */
public class SearchControl extends BaseControl implements SearchListener,
        ArchiveListener, ListSelectionListener, PlaybackTimeListener {
    /**
     * Table model behind the results table; listChanged replaces its data with whichever list is
     * currently shown.
     */
    private SwSearchCallListModel model;

    private SearchView view;

    /**
     * Keypad focus order for the up and down keys, filled in the constructor: search button,
     * tag-all button, archive button, recent-calls button, then the table.
     */
    private TabSequence tabSequence;

    // current list of records for model, from either search or recent calls
    private List currentRecords;

    // list of search records from search archive
    private List archiveSearchRecords;

    /**
     * Total matches reported by the last search callback, which can exceed the number of records
     * returned. It stays -1 until a search completes, and only a positive value from a
     * main-database search lets the archive dialog be offered the current criteria.
     */
    private int numberOfCallsFound;

    // Stores the last used search criteria
    private SearchCriteria currentSearchCriteria;

    // indicate search the main DB or archive
    private boolean archiveSearch;

    /**
     * Shared local player. Its stopped, playing or other state decides what each transport key
     * does in handleTRKeyPress.
     */
    private LocalPlaybackClient playbackClient;

    /**
     * Keeps the progress label and the play, pause, wind and sticky-play display in step with the
     * calls made on playbackClient.
     */
    private PlaybackDriver playbackDriver;

    // Flag to indicate if currently in Sticky Play mode or not
    private boolean stickyPlayMode;

    /**
     * Progress and result dialog for the operation in flight. Each new search, tagging run or
     * archive closes the previous one first, and every callback tests it for null because silent
     * searches leave it unset.
     */
    private InfoDlgUser infoDlgUser;

    // Disc number related
    private String cdFailureReason;

    /**
     * Disc number from the last insertCD call. It is kept in a field, next to the failure reason,
     * so the Runnable run on the event thread can read both.
     */
    private int cdNumber;

    /**
     * Set to this control in the constructor and kept in a field so the anonymous worker in
     * handleManualArchive can hand it to the archiver as its listener.
     */
    private ArchiveListener archiveListener;

    /**
     * True while recent-calls mode is on. RecentCallsTask checks it, so a refresh still queued
     * after the mode ended does nothing.
     */
    private boolean recentCallsMode;

    /**
     * Timer on which each recent-calls refresh is scheduled as a one-shot task.
     * enableRecentCallsMode cancels it and puts a new timer in its place.
     */
    private SafeTimer recentCallsTimer;

    /**
     * Timer that blinks the recent-calls button; it is null until recent-calls mode is first
     * enabled.
     */
    private SafeTimer buttonBlinkTimer;

    /**
     * Button label captured in the constructor. It is written back when blinking stops, so the
     * button is not left showing empty text.
     */
    private String blinkButtonText;

    /**
     * Most recently constructed instance, returned by getInstance.
     */
    private static SearchControl searchControl;

    /**
     * Timer task for recent-calls mode. It rebuilds the criteria from the configured number of
     * records and reruns the main-database search. The completion callback then schedules the next
     * task, which forms the refresh loop.
     */
    private class RecentCallsTask extends SafeTimerTask {
        public RecentCallsTask(String name) {
            super(name);
        }

        public void run() {
            if (!recentCallsMode)
                return;

            if (logger.isDebugEnabled())
                logger.debug("RecentCallsTask updating the SEARCH screen.");

            // A fresh SearchCriteria replaces the previous one on every run, so a changed
            // records-to-show setting is used on the next refresh.
            RecentCallsSettings rcs = EmbeddedDB.getInstance()
                    .getRecentCallsSettings();
            currentSearchCriteria = new SearchCriteria(rcs.getRecordsToShow());
            handleSearch();
        }
    }

    /**
     * Flashes a button by switching its label between the text it had when the task was created
     * and an empty string on each run.
     */
    private class ButtonBlinkTask extends SafeTimerTask {
        private JButton jButton;

        private String jButtonText;

        public ButtonBlinkTask(String name, JButton jButton) {
            super(name);
            this.jButton = jButton;
            // The label is captured here, so the task must be created while the button still shows
            // its normal text.
            this.jButtonText = jButton.getText();
        }

        /**
         * With the one-second fixed-rate schedule used by enableRecentCallsMode, the text is
         * visible for one second and blank for the next, a two-second cycle.
         */
        public void run() {
            String currentText = jButton.getText();

            // toggle between the original text and empty text
            if (currentText.equalsIgnoreCase(""))
                jButton.setText(jButtonText);
            else
                jButton.setText("");

            jButton.repaint();
        }

    }

    private static Logger logger = LoggerFactory
            .getLogger("com.talnetix.app.embeddedui.search");

    /**
     * Builds the view and model and registers for selection, search and playback events. Both
     * record lists stay null until a search callback or clearAllResults fills them.
     */
    public SearchControl(TRLanEmbeddedControl control) {
        super(control);

        logger.debug("Initialise search control.");

        String title = LanguageBundle.getInstance().getText("search_view");
        model = new SwSearchCallListModel();
        view = new SearchView(model, title);
        // Selection changes on the table drive valueChanged, which fills the notes panel.
        view.getTable().getSelectionModel().addListSelectionListener(this);
        tabSequence = new TabSequence();
        tabSequence.add(view.getBtnSearch());
        tabSequence.add(view.getBtnTagAll());
        tabSequence.add(view.getBtnArchive());
        tabSequence.add(view.getBtnRecentCalls());
        tabSequence.add(view.getTable());

        // data
        currentRecords = null;
        archiveSearchRecords = null;
        // -1 marks that no search has completed yet, so the archive dialog is given no criteria.
        numberOfCallsFound = -1;
        currentSearchCriteria = null;
        archiveSearch = false;

        // utilities
        playbackClient = PlaybackClientManager.getInstance()
                .getLocalPlaybackClient();
        playbackDriver = new PlaybackDriver(view.getProgressLabel());
        stickyPlayMode = false;
        infoDlgUser = null;

        // disc related
        cdFailureReason = null;
        cdNumber = 0;
        archiveListener = this;

        recentCallsMode = false;
        recentCallsTimer = new SafeTimer(false, "Recent Calls Timer");
        buttonBlinkTimer = null;
        blinkButtonText = view.getBtnRecentCalls().getText();

        // listen to search events
        Searcher.getInstance().addListener(this);

        // listen to playback
        playbackClient.addPlaybackTimeListener(this);

        searchControl = this;

        // Tag-all stays disabled until a main-database search completes, because there is nothing
        // to tag before that.
        view.getBtnTagAll().setEnabled(false);
    }

    /**
     * Returns the instance set by the most recent constructor call, or null before any
     * SearchControl has been built.
     */
    public static SearchControl getInstance() {
        return searchControl;
    }

    public SearchView getView() {
        return view;
    }

    /**
     * Shows the agent name and notes of the selected row. The event reports a changed range, so
     * the row is the first index if that is selected, otherwise the last index if that is
     * selected. For example, a move from row 3 to row 5 gives first 3, now unselected, and last 5,
     * so row 5 is shown.
     */
    public void valueChanged(ListSelectionEvent e) {
        int row = -1;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (lsm.isSelectedIndex(e.getFirstIndex())) {
            row = e.getFirstIndex();
        } else if (lsm.isSelectedIndex(e.getLastIndex())) {
            row = e.getLastIndex();
        }

        // clear notes
        if (row < 0) {
            view.setNotes("");
        }
        // display notes
        else {
            // pick the record from the list currently shown
            Recording rec = null;
            // The main-database list is used unless an archive search is active. A null or empty
            // main list falls through to the archive list, and if neither list applies rec stays
            // null and the notes are cleared.
            if (currentRecords != null && currentRecords.size() > 0
                    && !archiveSearch) {
                rec = (Recording) currentRecords.get(row);
            } else if (archiveSearchRecords != null
                    && archiveSearchRecords.size() > 0) {
                rec = (Recording) archiveSearchRecords.get(row);
            }

            if (rec == null) {
                view.setNotes("");
            } else {
                // The agent name goes on its own line above the notes. Each part is skipped when
                // null, so a record with neither shows empty notes.
                StringBuffer sb = new StringBuffer();
                sb.append("");
                // notes - agent name
                if (rec.getAgentName() != null) {
                    sb.append(rec.getAgentName());
                    sb.append("\n");
                }
                if (rec.getNotes() != null) {
                    sb.append(rec.getNotes());
                }
                view.setNotes(sb.toString());
            }
        }
    }

    /**
     * Dispatches one keypad event. Every key press first ends recent-calls mode, and the
     * recent-calls button starts it again. Navigation keys move focus only while playback is
     * stopped. Transport keys act on the player while it runs and page results or start playback
     * while it is stopped. The hash, asterisk and select keys lock, tag, archive or search.
     */
    public void handleTRKeyPress(TRKeyEvent ne) {
        // Remove the Blinking of Button if its enabled
        disableRecentCallsMode();

        // Up and down are ignored during playback, so focus cannot leave the table while a
        // recording plays.
        if (ne.isUpKey()) {
            if (playbackClient.isStop()) {
                tabSequence.tabUp();
            }
        } else if (ne.isDownKey()) {
            if (playbackClient.isStop()) {
                tabSequence.tabDown();
            }
        } else if (ne.isPlayKey()) {
            // Play starts the selected row when stopped, pauses when playing, and resumes from any
            // other player state, such as after a pause.
            if (playbackClient.isStop()) {
                handleStartPlay();
            } else if (playbackClient.isPlaying()) {
                playbackClient.pause();
                playbackDriver.pause();
            } else {
                // Resuming locks the arrow keys again so the table selection cannot move under the
                // playing recording.
                playbackClient.play();
                playbackDriver.play();

                // make sure selected table row is not changing during playback
                view.getTable().enableArrowKeys(false);
                view.getScrollPane().enableArrowKeys(false);
            }
        } else if (ne.isStopKey()) {
            // Stop ends playback if there is any. Pressed while already stopped, it asks the
            // session manager to time the session out.
            if (!playbackClient.isStop()) {
                handleStopPlay();
            } else {
                SessionManager.getInstance().timeOut();
            }
        } else if (ne.isRewindKey()) {
            // During playback, rewind winds the recording. When stopped, it pages the result list
            // using the last shown record as the anchor.
            if (!playbackClient.isStop()) {
                playbackDriver.setRewind();
                playbackClient.rewind();
            } else {
                if (currentSearchCriteria != null) {
                    // attempt follow on searches first
                    Recording lastRow = getLastRecord();
                    if (lastRow != null) {
                        // The follow-on query starts from the last row's start date, start time
                        // and channel with the flag true. The forward key differs only by passing
                        // the first row and false.
                        currentSearchCriteria.setFollowOnQuery(lastRow
                                .getStartDate(), lastRow.getStartTime(),
                                lastRow.getChannelNumber(), true);
                        if (!archiveSearch) {
                            handleSearch();
                        } else {
                            handleSearchArchive();
                        }
                    }
                    // if can not go backwards, display search dialog
                    else {
                        // With no row to page from, the search dialog opens on the current
                        // criteria. The user's choice decides whether the main database or the
                        // archive is searched next, and closing without a choice changes nothing.
                        SearchCallDlg dlg = new SearchCallDlg(appControl
                                .getFrame(), currentSearchCriteria);
                        dlg.setVisible(true);
                        if (dlg.isSearchSelected()) {
                            archiveSearch = false;
                            currentSearchCriteria = dlg.getSearchCriteria();
                            handleSearch();
                        } else if (dlg.isSearchArchiveSelected()) {
                            archiveSearch = true;
                            currentSearchCriteria = dlg.getSearchCriteria();
                            handleSearchArchive();
                        }
                        dlg.dispose();
                    }
                }
            }
        } else if (ne.isForwardKey()) {
            if (!playbackClient.isStop()) {
                playbackDriver.setFastForward();
                playbackClient.fastForward();
            } else {
                // Mirrors the rewind branch: it winds forward during playback, and otherwise pages
                // using the first shown record as the anchor.
                if (currentSearchCriteria != null) {
                    // attempt follow on searches first
                    Recording firstRow = getFirstRecord();
                    if (firstRow != null) {
                        currentSearchCriteria.setFollowOnQuery(firstRow
                                .getStartDate(), firstRow.getStartTime(),
                                firstRow.getChannelNumber(), false);
                        if (!archiveSearch) {
                            handleSearch();
                        } else {
                            handleSearchArchive();
                        }
                    }
                    // if can not go forwards, display search dialog
                    else {
                        SearchCallDlg dlg = new SearchCallDlg(appControl
                                .getFrame(), currentSearchCriteria);
                        dlg.setVisible(true);
                        if (dlg.isSearchSelected()) {
                            archiveSearch = false;
                            currentSearchCriteria = dlg.getSearchCriteria();
                            handleSearch();
                        } else if (dlg.isSearchArchiveSelected()) {
                            archiveSearch = true;
                            currentSearchCriteria = dlg.getSearchCriteria();
                            handleSearchArchive();
                        }
                        dlg.dispose();
                    }
                }
            }
        } else if (ne.isSkipKey()) {
            // fast fast forward user can only be activated during the playback
            if (!playbackClient.isStop()) {
                // Skip has no effect while stopped.
                playbackDriver.setFastFastForward();
                playbackClient.fastFastForward();
            }
        } else if (ne.isHashKey()) {
            // During playback, hash turns on sticky play, which makes handleEndOfFile continue
            // with the next row. While stopped, it toggles the lock flag of the selected record.
            if (!playbackClient.isStop()) {
                stickyPlayMode = true;
                playbackDriver.setStickyPlay(true);
            } else {
                Recording rec = getSelectedRecord();
                if (rec == null)
                    return;

                // toggle locked flag
                if (rec.isLocked())
                    rec.clearLocked();
                else
                    rec.setLocked();

                // The audit entry is written with the new flag values before the database update,
                // so it is logged even when the update below fails and the flag is rolled back.
                if (SessionState.getInstance().isStandardUser()) {
                    GenVAuditUtility.logFlagRecording("user", rec, rec
                            .isTagged(), rec.isLocked(), rec.isArchived());
                } else {
                    GenVAuditUtility.logFlagRecording("admin", rec, rec
                            .isTagged(), rec.isLocked(), rec.isArchived());
                }

                // have the database updated
                try {
                    // On a service failure the in-memory flag is flipped back so the table row
                    // matches the database again.
                    RecordingService.getInstance().setLocked(rec);
                } catch (ServiceException se) {
                    logger.error("", se);
                    // restore inverted locked flag
                    if (rec.isLocked())
                        rec.clearLocked();
                    else
                        rec.setLocked();
                }
                view.refreshSelectedTableRow();
            }
        } else if (ne.isAsteriskKey()) {
            // With the tag-all button focused, asterisk only flips which action, tag or untag, the
            // button will perform. With the table focused, it toggles the tag of the selected
            // main-database record; archive results cannot be tagged.
            if (view.getBtnTagAll().hasFocus()) {
                view.setTaggingOn(!view.isTaggingOn());
            } else if (!archiveSearch && view.getTable().hasFocus()) {
                Recording rec = getSelectedRecord();
                if (rec == null)
                    return;

                // toggle tagged flag
                rec.setTagged(!rec.isTagged());

                if (SessionState.getInstance().isStandardUser()) {
                    GenVAuditUtility.logFlagRecording("user", rec, rec
                            .isTagged(), rec.isLocked(), rec.isArchived());
                } else {
                    GenVAuditUtility.logFlagRecording("admin", rec, rec
                            .isTagged(), rec.isLocked(), rec.isArchived());
                }

                // have the database updated
                try {
                    // As with locking, a failed update restores the previous tagged value before
                    // the row is repainted.
                    RecordingService.getInstance().setTagged(rec);
                } catch (ServiceException se) {
                    logger.error("", se);
                    // restore inverted tagged flag
                    rec.setTagged(!rec.isTagged());
                }
                view.refreshSelectedTableRow();
            }
        } else if (ne.isSelectKey()) {
            // table
            if (view.getTable().hasFocus()) {
                // play/stop
                if (playbackClient.isStop())
                    handleStartPlay();
                else
                    handleStopPlay();
            }
            // archive
            else if (view.getBtnArchive().hasFocus()) {
                // 1. Check to return to before carrying out an archive
                // => is there not already an archive in progress
                // => is there not already a Database Rebuild in progress
                // => is there not already a Housekeeping in progress
                // => is there not already a Disk Erase in progress
                // => is there not already a Transcoding in progress

                // Check for any stop archive flags first
                String archiveMsg = null;
                boolean isOkToArchive = true;

                // The checks run in this order and the first busy operation found supplies the
                // message, so only one reason is shown even when several operations are running.
                if (RecorderStatusMgr.isArchiving()) {
                    archiveMsg = Messages
                            .getString("TRArchiveServiceImpl.ArchivingInProgress");
                    isOkToArchive = false;
                } else if (RecorderStatusMgr.isHouseKeeeping()) {
                    archiveMsg = Messages
                            .getString("TRArchiveServiceImpl.HouseKeepingInProgress");
                    isOkToArchive = false;
                } else if (RecorderStatusMgr.isTranscoding()) {
                    archiveMsg = Messages
                            .getString("TRArchiveServiceImpl.TranscodingInProgress");
                    isOkToArchive = false;
                } else if (RecorderStatusMgr.isDatabaseRebuilding()) {
                    archiveMsg = Messages
                            .getString("TRArchiveServiceImpl.DbRebuildInProgress");
                    isOkToArchive = false;
                } else if (RecorderStatusMgr.isErasingDVD()) {
                    archiveMsg = Messages
                            .getString("TRArchiveServiceImpl.DiscEraseInProgress");
                    isOkToArchive = false;
                }

                // Return if it is not ok to archive
                if (!isOkToArchive) {
                    // The notice offers only an OK button; after it closes, the key press ends
                    // without opening the archive dialog.
                    LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(
                            appControl.getFrame(), true);
                    dlg.showOkButton(true);
                    dlg.showCancelButton(false);
                    dlg
                            .setHeading(Messages
                                    .getTitleString("SearchControl.Archive_Failed_44"));
                    dlg.setMessage(archiveMsg);
                    dlg.setVisible(true);

                    return;
                }

                // Only a main-database search with at least one match lets the archive dialog
                // offer the found calls. Archive results, or a search that found 0 calls, give the
                // dialog null criteria.
                boolean validSearchCriteria = (!archiveSearch && numberOfCallsFound > 0);
                ManualArchiveSettings mas = EmbeddedDB.getInstance()
                        .getManualArchiveSettings();
                ManualArchiveDlg dlg = new ManualArchiveDlg(appControl
                        .getFrame(), mas,
                        validSearchCriteria ? currentSearchCriteria : null);
                dlg.setVisible(true);

                if (!dlg.isOkPressed()) {
                    dlg.dispose();
                    return;
                }

                boolean deleteArchivedCalls = false;
                boolean markArchivedCalls = false;
                // Administrators answer two yes/no/cancel questions: first whether to mark
                // archived calls, then whether to remove them. Cancelling either one abandons the
                // archive. Standard users archive with both options off.
                if (SessionState.getInstance().isAdminUser()) {
                    MessageYesNoCancelDlg mDlg = new MessageYesNoCancelDlg(
                            appControl.getFrame());

                    mDlg = new MessageYesNoCancelDlg(appControl.getFrame());
                    mDlg
                            .setTitle(Messages
                                    .getTitleString("SearchControl.Administrator_6"));
                    mDlg
                            .setHeading(Messages
                                    .getString("SearchControl.Archive_Option_7"));
                    mDlg
                            .setMessage(Messages
                                    .getString("SearchControl.Do_you_want_to_mark_the_calls_you_archive"));
                    // Focus starts on No, so pressing select straight away answers No.
                    mDlg.setFocusOnNo();
                    mDlg.setVisible(true);

                    if (mDlg.isCancel()) {
                        mDlg.dispose();
                        return;
                    }

                    markArchivedCalls = mDlg.isYes();
                    mDlg.dispose();

                    mDlg = new MessageYesNoCancelDlg(appControl.getFrame());

                    mDlg
                            .setTitle(Messages
                                    .getTitleString("SearchControl.Administrator_6"));
                    mDlg
                            .setHeading(Messages
                                    .getString("SearchControl.Archive_Option_7"));
                    mDlg
                            .setMessage(Messages
                                    .getString("SearchControl.Do_you_want_to_remove_the_calls_you_archive__8"));
                    mDlg.setFocusOnNo();
                    mDlg.setVisible(true);

                    if (mDlg.isCancel()) {
                        mDlg.dispose();
                        return;
                    }

                    deleteArchivedCalls = mDlg.isYes();
                    mDlg.dispose();
                }

                // The current criteria are passed even when the dialog was not offered them.
                // handleManualArchive puts them into the archive options only for the found-calls
                // type, and logs their where clause in the audit entry whenever they are not null.
                handleManualArchive(dlg.getCallsType(), dlg
                        .getArchiveDeviceType(), deleteArchivedCalls,
                        markArchivedCalls, currentSearchCriteria);

                dlg.dispose();
            }
            // tag all
            else if (view.getBtnTagAll().hasFocus()) {
                handleTagging();
            }
            // search
            else if (view.getBtnSearch().hasFocus()) {
                // The dialog starts from the previous criteria. Choosing a main search clears
                // archive mode, choosing an archive search sets it, and closing without either
                // leaves everything as it was.
                SearchCallDlg dlg = new SearchCallDlg(appControl.getFrame(),
                        currentSearchCriteria);
                dlg.setVisible(true);

                if (dlg.isSearchSelected()) {
                    archiveSearch = false;
                    currentSearchCriteria = dlg.getSearchCriteria();
                    handleSearch();
                } else if (dlg.isSearchArchiveSelected()) {
                    archiveSearch = true;
                    currentSearchCriteria = dlg.getSearchCriteria();
                    handleSearchArchive();
                }
                dlg.dispose();
            }
            // recent calls button?
            else if (view.getBtnRecentCalls().hasFocus()) {
                // The mode is switched on and the first refresh runs at once; later refreshes come
                // from recentCallsTimer.
                enableRecentCallsMode();
                handleSearch();
            }
        }
    }

    /**
     * Returns the record for the selected table row from the list archiveSearch points at, or null
     * when no row is selected. It relies on table rows matching that list's indexes.
     */
    private Recording getSelectedRecord() {
        int selection = view.getTable().getSelectedRow();
        if (selection < 0)
            return null;

        Recording rec = null;

        if (!archiveSearch) {
            rec = (Recording) currentRecords.get(selection);
        } else {
            rec = (Recording) archiveSearchRecords.get(selection);
        }

        return rec;
    }

    /**
     * Returns the bottom record of the shown list, or null when that list is empty. Rewind uses it
     * as the paging anchor.
     */
    private Recording getLastRecord() {
        Recording rec = null;

        if (!archiveSearch) {
            if (!currentRecords.isEmpty()) {
                rec = (Recording) currentRecords.get(currentRecords.size() - 1);
            }
        } else {
            if (!archiveSearchRecords.isEmpty()) {
                rec = (Recording) archiveSearchRecords
                        .get(archiveSearchRecords.size() - 1);
            }
        }

        return rec;
    }

    /**
     * Returns the top record of the shown list, or null when it is empty. The forward key pages
     * from it.
     */
    private Recording getFirstRecord() {
        Recording rec = null;

        if (!archiveSearch) {
            if (!currentRecords.isEmpty()) {
                rec = (Recording) currentRecords.get(0);
            }
        } else {
            if (!archiveSearchRecords.isEmpty()) {
                rec = (Recording) archiveSearchRecords.get(0);
            }
        }

        return rec;
    }

    /**
     * Opens and plays the selected row. For archive results the device is mounted first and the
     * stored path is rewritten to point under the mount. Nothing happens when no row is selected
     * or the selection lies outside the list.
     */
    private void handleStartPlay() {
        int selection = view.getTable().getSelectedRow();

        Recording rec;
        if (archiveSearch) {
            if (archiveSearchRecords == null || selection == -1
                    || selection >= archiveSearchRecords.size())
                return;
            // A failed mount aborts with a warning before the player is touched.
            if (!attachArchive()) {
                MessageOkDlg dlg = new MessageOkDlg(appControl.getFrame());
                dlg.setTitle(Messages.getTitleString("SearchControl.Warning_14"));
                dlg.setHeading(Messages
                        .getString("SearchControl.Playback_failed_15"));
                dlg.setMessage(Messages
                        .getString("SearchControl.Cannot_access_archive"));
                dlg.setVisible(true);
                dlg.dispose();

                logger.warn("Can not attach archive.");
                return;
            }

            SearchArchiveSettings sas = EmbeddedDB.getInstance()
                    .getSearchArchiveSettings();
            // The base directory depends on the device type. For CD it is the DVD mount point
            // alone. For a network share it is the archiver mount point plus the recorder ID and
            // the share folder. For USB it is the USB mount point plus a fixed folder. Any other
            // type leaves it empty.
            StringBuffer recordingBaseDir = new StringBuffer();
            // (CD) ignore channel ID and recorder ID
            if (sas.getDeviceType() == ArchiveDeviceType.CD.getType()) {
                recordingBaseDir.append(SystemInfo.DVD_MOUNT_POINT);
            }
            // (Network Share) with recorder ID and share name
            else if (sas.getDeviceType() == ArchiveDeviceType.NETWORK_SHARE
                    .getType()) {
                GeneralSettings gs = EmbeddedDB.getInstance()
                        .getGeneralSettings();
                recordingBaseDir.append(SystemInfo.ARCHIVER_MOUNT_POINT);
                recordingBaseDir.append(File.separator + gs.getRecorderID());
                recordingBaseDir.append(File.separator + sas.getNsArchive());
            }
            // (USB)
            else if (sas.getDeviceType() == ArchiveDeviceType.USB.getType()) {
                recordingBaseDir.append(SystemInfo.USB_MOUNT_POINT);
                recordingBaseDir.append(File.separator + "trvr-archive");
            }

            // In archive mode the selection was range-checked above, before the device was
            // mounted.
            rec = (Recording) archiveSearchRecords.get(selection);
            // The first occurrence of /var/calls in the stored path is replaced by that base; on
            // USB, /var/calls/X becomes USB_MOUNT_POINT/trvr-archive/X. The record in
            // archiveSearchRecords is changed in place, so it keeps the rewritten name afterwards.
            rec.setFileName(rec.getFileName().replaceFirst("/var/calls",
                    recordingBaseDir.toString()));
            logger.info("Play file from archive: " + rec.getFileName());
        } else {
            if (currentRecords == null || selection == -1
                    || selection >= currentRecords.size())
                return;
            rec = (Recording) currentRecords.get(selection);
        }

        // Arrow keys are locked before the file is opened so the selected row stays fixed while it
        // plays. Both failure paths below undo this through handleStopPlay.
        try {
            // open and play file
            view.getTable().enableArrowKeys(false);
            view.getScrollPane().enableArrowKeys(false);
            // open receives a one-element array holding the file path.
            playbackClient.open(new String[] { rec.getFileName() });
            playbackDriver.setStickyPlay(stickyPlayMode);
            playbackDriver.startPlayback(playbackClient);
            logger.info("Play local recording " + rec.getFileName());

            if (SessionState.getInstance().isStandardUser()) {
                GenVAuditUtility.logPlayRecording("user", rec);
            } else {
                GenVAuditUtility.logPlayRecording("admin", rec);
            }
        } catch (FileNotFoundException e) {
            // The selected row is read before the dialog and selected again after it, so the table
            // keeps the row that failed. FileNotFoundException is caught ahead of IOException
            // because it is a subclass of it.
            int row = view.getTable().getSelectedRow();

            // notify error to user
            MessageOkDlg dlg = new MessageOkDlg(appControl.getFrame());
            dlg.setTitle(Messages.getTitleString("SearchControl.Warning_14"));
            dlg.setHeading(Messages
                    .getString("SearchControl.Playback_failed_15"));
            dlg.setMessage(StringUtils.printf(Messages
                    .getString("SearchControl.Can_not_find_recording_file_%s_16"),
                    rec.getFileName()));
            logger.warn("Can not find recording for playback "
                    + rec.getFileName());
            dlg.setVisible(true);
            dlg.dispose();

            // handleStopPlay also unmounts the archive in archive mode and clears sticky play, so
            // a missing file ends a sticky-play chain.
            if (row >= 0) {
                view.getTable().setRowSelectionInterval(row, row);
            }

            // restore buttons
            handleStopPlay();
        } catch (IOException e) {
            int row = view.getTable().getSelectedRow();

            // notify error to user
            MessageOkDlg dlg = new MessageOkDlg(appControl.getFrame());
            dlg.setTitle(Messages.getTitleString("SearchControl.Warning_14"));
            dlg.setHeading(Messages
                    .getString("SearchControl.Playback_failed_15"));
            // For other I/O errors, the exception's own message is shown.
            dlg.setMessage(e.getMessage());
            dlg.setVisible(true);
            dlg.dispose();

            if (row >= 0) {
                view.getTable().setRowSelectionInterval(row, row);
            }

            // restore buttons
            handleStopPlay();
            logger.debug("", e);
        }

    }

    /**
     * Stops playback and returns the screen to browsing. The driver is stopped before the player
     * is closed, the table is unlocked, the archive device is unmounted in archive mode, and
     * sticky play is cleared. handleEndOfFile reads the sticky flag before calling this method.
     */
    private void handleStopPlay() {
        // stop playback
        playbackDriver.stopPlayback();

        // stop player
        playbackClient.close();

        // enable user selection on the table
        view.getTable().enableArrowKeys(true);
        view.getScrollPane().enableArrowKeys(true);

        // unmount the archive device
        if (archiveSearch) {
            detachArchive();
        }

        // turn stickyPlayMode off
        stickyPlayMode = false;
    }

    // archive calls
    private void handleManualArchive(ArchiveCallsType archiveType,
            ArchiveDeviceType deviceType, boolean deleteCalls,
            boolean markCalls, SearchCriteria searchCriteria) {
        // Only the found-calls type carries criteria, as a new SearchCriteria built from the given
        // one; every other type archives with null criteria.
        ArchiveOptions options = null;
        if (archiveType.getType() == ArchiveCallsType.FOUND_CALLS.getType()) {
            options = new ArchiveOptions(archiveType, deviceType, deleteCalls,
                    markCalls, new SearchCriteria(searchCriteria));
        } else {
            options = new ArchiveOptions(archiveType, deviceType, deleteCalls,
                    markCalls, null);
        }

        // display status
        if (infoDlgUser != null) {
            infoDlgUser.guiCloseDlg();
        }
        // A non-modal progress dialog replaces any that is still open. The archiver's callbacks on
        // this control update it and complete it.
        infoDlgUser = new InfoDlgUser(appControl.getFrame(), false);

        // perform archive
        SwingWorker worker = new SwingWorker(options) {
            // Runs the archive with archiveListener. This control then receives updateProgress,
            // insertCD and the completed, failed or cancelled callbacks.
            public Object construct() {
                Archiver.getInstance().archiveCallsNow(
                        (ArchiveOptions) argument, archiveListener);
                return null;
            }
        };

        // The audit entry records the chosen options and the criteria's JPQL where clause, or none
        // when there are no criteria. It is written before the archive starts, whatever the
        // outcome.
        if (SessionState.getInstance().isStandardUser()) {
            GenVAuditUtility.logArchiveRecordings("user", archiveType,
                    deviceType, deleteCalls, markCalls, (searchCriteria == null ? "none"
                            : searchCriteria.getJPQLWhereClause()));
        } else {
            GenVAuditUtility.logArchiveRecordings("admin", archiveType,
                    deviceType, deleteCalls, markCalls, (searchCriteria == null ? "none"
                            : searchCriteria.getJPQLWhereClause()));
        }

        worker.start();
        infoDlgUser.guiShowDlg(Messages
                .getString("SearchControl.Archiving..._19"));
    }

    // tag/untag all
    private void handleTagging() {
        // we don't support tag/untag calls in archive
        if (archiveSearch)
            return;

        // nothing to tag/untag
        if (currentRecords == null || currentRecords.size() == 0)
            return;

        // display status
        if (infoDlgUser != null) {
            infoDlgUser.guiCloseDlg();
        }
        // Non-modal status dialog; finished below either closes it or completes it with the error.
        infoDlgUser = new InfoDlgUser(appControl.getFrame(), false);

        // perform tagging
        SwingWorker worker = new SwingWorker(currentRecords) {
            // Tags or untags the calls matching currentSearchCriteria in the database in one call,
            // then sets the same value on each shown record and audits each one. Any exception is
            // returned instead of thrown, so finished can report it.
            public Object construct() {
                if (argument == null)
                    return null;

                // The action comes from the tag-all button state: true tags and false untags.
                boolean tag = view.isTaggingOn();
                if (tag)
                    logger.info("Tagging all matched calls");
                else
                    logger.info("Untagging all matched calls");

                try {
                    // The database update is given the search criteria rather than the list of
                    // records; the loop below only updates the records held in memory.
                    RecordingService.getInstance().setTagged(
                            currentSearchCriteria, tag);

                    Recording rec;
                    for (int i = 0; i < currentRecords.size(); i++) {
                        rec = (Recording) currentRecords.get(i);
                        rec.setTagged(tag);

                        if (SessionState.getInstance().isStandardUser()) {
                            GenVAuditUtility.logFlagRecording("user", rec, rec
                                    .isTagged(), rec.isLocked(), rec.isArchived());
                        } else {
                            GenVAuditUtility.logFlagRecording("admin", rec, rec
                                    .isTagged(), rec.isLocked(), rec.isArchived());
                        }
                    }
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            // On success the table is redrawn from the updated records and the button flips, so a
            // second press reverses the first. On failure the dialog shows the error and the
            // button keeps its state.
            public void finished() {
                Exception e = (Exception) getValue();

                if (e != null) {
                    infoDlgUser.guiCompleteDlg(Messages
                            .getString("SearchControl.Warning_22"), StringUtils
                            .printf(Messages
                                    .getString("SearchControl.Tagging_Failed_%s_23"),
                                    e.getMessage()));
                } else {
                    infoDlgUser.guiCloseDlg();
                    listChanged(currentRecords);

                    // reverse the display the next tagAll hit
                    view.setTaggingOn(!view.isTaggingOn());
                }
            }
        };
        worker.start();
        // The dialog text follows the same button state that construct reads.
        if (view.isTaggingOn()) {
            infoDlgUser.guiShowDlg(Messages
                    .getString("SearchControl.Tagging..._25"));
        } else {
            infoDlgUser.guiShowDlg(Messages
                    .getString("SearchControl.Untagging..._2"));
        }
    }

    // search main database
    private void handleSearch() {
        // Expects currentSearchCriteria to be set; the callers in this class assign it or check it
        // first.
        if (logger.isDebugEnabled()) {
            logger.debug("Search Main DB " + currentSearchCriteria.toString());
        }

        // display the correct tagging button state
        // if we are not searching the tagged calls, display untag button
        if (currentSearchCriteria.isTaggedSearch())
            view.setTaggingOn(false);
        else
            view.setTaggingOn(true);

        // A progress dialog is created only for a new search outside recent-calls mode. Follow-on
        // paging and timed refreshes run silently, and the completion callbacks skip their
        // messages because infoDlgUser stays null.
        if (infoDlgUser != null) {
            infoDlgUser.guiCloseDlg();
        }
        infoDlgUser = null;
        if (!currentSearchCriteria.isFollowonQuery() && !recentCallsMode) {
            infoDlgUser = new InfoDlgUser(appControl.getFrame(), false);
        }

        // perform main database search and display status

        SwingWorker worker = new SwingWorker(currentSearchCriteria) {
            public Object construct() {
                Searcher.getInstance().searchDb((SearchCriteria) argument);

                return null;
            }
        };

        // Every main-database search is audited as a metadata view with its where clause,
        // including silent follow-on and recent-calls refreshes.
        if (SessionState.getInstance().isStandardUser()) {
            GenVAuditUtility.logViewMetaData("user",
                    currentSearchCriteria.getJPQLWhereClause());
        } else {
            GenVAuditUtility.logViewMetaData("admin",
                    currentSearchCriteria.getJPQLWhereClause());
        }
        // Results arrive on searchCallsComplete or searchCallsFailed, because this control
        // registered with the Searcher in the constructor.
        worker.start();

        if (infoDlgUser != null) {
            infoDlgUser.guiShowDlg(Messages
                    .getTitleString("SearchControl.Searching_27"), Messages
                    .getString("SearchControl.Searching_Call_Database_28"));
        }
    }

    // search archive device
    private void handleSearchArchive() {
        if (logger.isDebugEnabled()) {
            logger.debug("Search archive " + currentSearchCriteria.toString());
        }

        // check if it is a new query
        if (!currentSearchCriteria.isFollowonQuery()) {
            // A new archive query first asks the user to confirm through the archive dialog.
            // Cancelling leaves archive mode and puts the main-database list back in the table.
            // Follow-on queries skip the dialog.
            SearchArchiveDlg sad = new SearchArchiveDlg(appControl.getFrame());
            sad.setVisible(true);

            // return if user press "cancel"
            if (!sad.isOkPressed()) {
                archiveSearch = false;
                listChanged(currentRecords);
                return;
            }
        }

        if (infoDlgUser != null) {
            infoDlgUser.guiCloseDlg();
        }
        infoDlgUser = null;
        // As for the main search, only a new query gets a progress dialog.
        if (!currentSearchCriteria.isFollowonQuery()) {
            infoDlgUser = new InfoDlgUser(appControl.getFrame(), false);
        }
        // The main-database list is emptied here, so after an archive search the main results are
        // gone until the next main search.
        if (currentRecords != null) {
            currentRecords.clear();
        }

        // no share is defined
        SearchArchiveSettings sas = EmbeddedDB.getInstance()
                .getSearchArchiveSettings();
        // Returning here starts no worker, so no archive callback follows and the table keeps its
        // current contents.
        if (sas.getDeviceType() == ArchiveDeviceType.NETWORK_SHARE.getType()
                && "".compareTo(sas.getNsArchive()) == 0) {
            return;
        }

        // perform archive CD,NS or USB search
        SwingWorker worker = new SwingWorker(currentSearchCriteria) {
            // The settings are read again inside the worker. The device type selects the disc,
            // network or USB search, and any other type runs no search.
            public Object construct() {
                SearchArchiveSettings sas = EmbeddedDB.getInstance()
                        .getSearchArchiveSettings();
                if (sas.getDeviceType() == ArchiveDeviceType.CD.getType()) {
                    Searcher.getInstance().searchDiscArchive(
                            (SearchCriteria) argument);
                } else if (sas.getDeviceType() == ArchiveDeviceType.NETWORK_SHARE
                        .getType()) {
                    Searcher.getInstance().searchNetworkArchive(
                            (SearchCriteria) argument);
                } else if (sas.getDeviceType() == ArchiveDeviceType.USB
                        .getType()) {
                    Searcher.getInstance().searchUsbArchive(
                            (SearchCriteria) argument);
                }

                return null;
            }
        };

        worker.start();
        if (infoDlgUser != null) {
            infoDlgUser.guiShowDlg(Messages
                    .getTitleString("SearchControl.Searching_30"), Messages
                    .getString("SearchControl.Searching_archive"));
        }
    }

    // update the table models
    private void listChanged(List searchResultList) {
        // Replaces the table data. For a non-empty list the table takes focus and row 0 is
        // selected, which fires valueChanged and shows that record's notes. A null or empty list
        // leaves the table empty without a new selection.
        model.setNewData(searchResultList);
        if (searchResultList != null && !searchResultList.isEmpty()) {
            view.getTable().requestFocusInWindow();
            view.getTable().getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * Switches recent-calls mode on. It stops any earlier blinking, replaces the refresh timer,
     * starts the blink and sets main-database criteria for the configured number of records. The
     * caller runs the first search.
     */
    private void enableRecentCallsMode() {
        // Drop the blinking and any refresh still queued from an earlier activation
        disableRecentCallsMode();
        // The cancelled timer is replaced so that searchCallsComplete schedules the next refresh
        // on a new timer.
        recentCallsTimer.cancel();
        recentCallsTimer = new SafeTimer(false, "Recent Calls Timer");

        // Set the recent calls mode
        recentCallsMode = true;

        // Start up the blink button task
        buttonBlinkTimer = new SafeTimer(false, "Button Blinking Timer");
        // The first blink comes after one second, then one every second.
        buttonBlinkTimer.scheduleAtFixedRate(new ButtonBlinkTask(
                "Button Blink Task", view.getBtnRecentCalls()), 1000, 1000);

        // Setup a search on the MainDB for recent calls
        archiveSearch = false;
        RecentCallsSettings rcs = EmbeddedDB.getInstance()
                .getRecentCallsSettings();
        currentSearchCriteria = new SearchCriteria(rcs.getRecordsToShow());
    }

    /**
     * Turns recent-calls mode off. Clearing the flag makes any queued RecentCallsTask return at
     * once; the refresh timer itself is not cancelled here. The button label is restored only once
     * a blink timer exists.
     */
    private void disableRecentCallsMode() {
        recentCallsMode = false;
        // cancel the timer
        if (buttonBlinkTimer != null) {
            buttonBlinkTimer.cancel();

            // Need to ensure that the button is always solid
            view.getBtnRecentCalls().setText(blinkButtonText);
            view.getBtnRecentCalls().repaint();
        }
    }

    // callback of leaving the screen
    public void handleLeaveScreen() {
        // stop playback if any
        if (!playbackClient.isStop()) {
            // Playback is stopped first, so a device mounted for archive playback is unmounted
            // while archiveSearch still holds its value.
            handleStopPlay();
        }

        // discard archive search result if any
        if (archiveSearch && archiveSearchRecords != null) {
            // Archive results are cleared and the table shown empty, while main-database results
            // stay in memory.
            archiveSearchRecords.clear();
            listChanged(archiveSearchRecords);
        }

        // need to restore table in case user has modified them
        view.getTable().enableArrowKeys(true);
        view.getScrollPane().enableArrowKeys(true);

        // reset notes
        view.setNotes("");

        // close dialog
        if (infoDlgUser != null) {
            infoDlgUser.guiCloseDlg();
            infoDlgUser = null;
        }

        // Turn off the Recent Calls mode
        disableRecentCallsMode();
    }

    // callback when clear this screen
    public void clearAllResults() {
        // stop playback if any
        handleStopPlay();
        // initialise current Results
        if (archiveSearchRecords == null) {
            // Missing lists are created, so after this call neither list is null and
            // getFirstRecord or getLastRecord find an empty list.
            archiveSearchRecords = new ArrayList();
        } else {
            archiveSearchRecords.clear();
        }
        if (currentRecords == null) {
            currentRecords = new ArrayList();
        } else {
            currentRecords.clear();
        }

        // clear list box
        listChanged(currentRecords);

        // disable button
        view.getBtnTagAll().setEnabled(false);
        // clear notes
        view.valueChanged(null);
        view.setNotes("");

        // close dialog if any
        if (infoDlgUser != null) {
            infoDlgUser.guiCloseDlg();
            infoDlgUser = null;
        }

        // clear follow on query flag
        if (currentSearchCriteria != null) {
            // The kept criteria then describe a new query rather than a continuation, for the
            // dialog to start from next time.
            currentSearchCriteria.clearFollowOnQuery();
        }

        disableRecentCallsMode();
    }

    // attach device for reading
    private boolean attachArchive() {
        // Mounts the configured archive device for playback and returns false only when the mount
        // fails. Any earlier mount is removed first, with errors ignored, so a leftover mount does
        // not block the new one. A share type other than Windows or NFS, or a device type other
        // than CD, network share or USB, mounts nothing and still returns true.
        SearchArchiveSettings sas = EmbeddedDB.getInstance()
                .getSearchArchiveSettings();
        if (sas.getDeviceType() == ArchiveDeviceType.CD.getType()) {
            try {
                SystemInfo.getInstance().unMountDisc();
            } catch (SettingsUpdateException e) {
                // ignore
            }

            try {
                SystemInfo.getInstance().mountDisc();
            } catch (SettingsUpdateException e) {
                logger.error("Unable to attach CD/DVD.", e);
                return false;
            }
        } else if (sas.getDeviceType() == ArchiveDeviceType.NETWORK_SHARE
                .getType()) {
            try {
                SystemInfo.getInstance().unMountShare(
                        SystemInfo.ARCHIVER_MOUNT_POINT);
            } catch (SettingsUpdateException e) {
                // ignore
            }

            try {
                // Windows shares are mounted with the stored user name and password; NFS needs
                // only the path.
                if (sas.getNsType() == NetworkShareType.WIN.getType()) {
                    SystemInfo.getInstance().mountWinShare(sas.getNsPath(),
                            SystemInfo.ARCHIVER_MOUNT_POINT,
                            sas.getNsUserName(), sas.getNsPassword());
                } else if (sas.getNsType() == NetworkShareType.NFS.getType()) {
                    SystemInfo.getInstance().mountNfsShare(sas.getNsPath(),
                            SystemInfo.ARCHIVER_MOUNT_POINT);
                }
            } catch (SettingsUpdateException e) {
                logger.error("Unable to attach remote share.", e);
                return false;
            }
        } else if (sas.getDeviceType() == ArchiveDeviceType.USB.getType()) {
            try {
                SystemInfo.getInstance().mountUSB();
            } catch (SettingsUpdateException e) {
                logger.error("Unable to attach USB.", e);
                return false;
            }
        }

        return true;
    }

    // detach after reading
    private void detachArchive() {
        // Unmounts the device that attachArchive mounted, reading the same settings. Errors are
        // only logged at debug level, so stopping playback carries on.
        SearchArchiveSettings sas = EmbeddedDB.getInstance()
                .getSearchArchiveSettings();
        if (sas.getDeviceType() == ArchiveDeviceType.CD.getType()) {
            try {
                SystemInfo.getInstance().unMountDisc();
            } catch (SettingsUpdateException e) {
                logger.debug("", e);
            }
        } else if (sas.getDeviceType() == ArchiveDeviceType.NETWORK_SHARE
                .getType()) {
            try {
                SystemInfo.getInstance().unMountShare(
                        SystemInfo.ARCHIVER_MOUNT_POINT);
            } catch (SettingsUpdateException e) {
                logger.debug("", e);
            }
        } else if (sas.getDeviceType() == ArchiveDeviceType.USB.getType()) {
            try {
                SystemInfo.getInstance().unMountUSB();
            } catch (SettingsUpdateException e) {
                logger.debug("", e);
            }
        }
    }

    // implements searcher listener
    public void searchStatus(String status) {
        // Forwards searcher status text to the progress dialog; silent searches have no dialog, so
        // the text is dropped.
        if (infoDlgUser != null) {
            infoDlgUser.updateStatus(status);
        }
    }

    public void searchCallsComplete(List records, int numberFound,
            String earliestDate, String latestDate) {
        if (logger.isDebugEnabled()) {
            logger.debug("Search Main DB - completed.");
        }

        // Stores the main-database results. When fewer records came back than matched, the
        // displaying message with the returned count is appended. For example, 250 found with 100
        // returned reports 250 calls followed by the message for 100.
        currentRecords = records;
        numberOfCallsFound = numberFound;
        if (infoDlgUser != null) {
            if (numberOfCallsFound > 0) {
                String message = "";
                if (numberOfCallsFound > currentRecords.size()) {
                    message = StringUtils.printf(Messages
                            .getString("SearchControl.Displaying_%d_calls"),
                            currentRecords.size());
                }

                infoDlgUser.guiCompleteDlg(Messages
                        .getString("SearchControl.Search_Complete"),
                        StringUtils
                                .printf(
                                        Messages
                                                .getString("SearchControl.%d_calls_found_between_%s_and_%s"),
                                        numberOfCallsFound, earliestDate,
                                        latestDate)
                                + message);
            } else {
                infoDlgUser.guiCompleteDlg(Messages
                        .getString("SearchControl.Search_Complete"), Messages
                        .getString("SearchControl.No_Calls_Found"));
            }
        }

        // The follow-on flag is cleared after every result, so the criteria count as paging only
        // when rewind or forward sets the flag again.
        currentSearchCriteria.clearFollowOnQuery();

        listChanged(currentRecords);
        // In recent-calls mode, each completed search schedules the next refresh after the
        // configured update period. The loop continues until disableRecentCallsMode clears the
        // flag.
        if (recentCallsMode) {
            // Move the focus off the BTN to the top row to enable selection
            if (numberOfCallsFound > 0) {
                view.getTable().requestFocusInWindow();
            }

            // Grab the configuration
            RecentCallsSettings rcs = EmbeddedDB.getInstance()
                    .getRecentCallsSettings();
            recentCallsTimer.schedule(
                    new RecentCallsTask("Recent Calls Task"), rcs
                            .getUpdatePeriod());
        }

        // Tag-all becomes available after any successful main-database search, even one with no
        // results; handleTagging itself does nothing for an empty list.
        view.getBtnTagAll().setEnabled(true);

        view.valueChanged(null);
    }

    public void searchCallsFailed(String message) {
        // set list and controls
        if (logger.isDebugEnabled()) {
            logger.warn("Search Main DB - failed " + message);
        }

        // On failure the main list is emptied rather than kept, so rewind and forward open the
        // search dialog instead of paging.
        if (currentRecords == null) {
            currentRecords = new ArrayList();
        } else {
            currentRecords.clear();
        }

        if (infoDlgUser != null) {
            infoDlgUser.guiCompleteDlg(Messages
                    .getString("SearchControl.Search_Failed"), message);
        }

        currentSearchCriteria.clearFollowOnQuery();

        listChanged(currentRecords);

        // A failed refresh still schedules the next one, so recent-calls mode keeps trying.
        if (recentCallsMode) {
            RecentCallsSettings rcs = EmbeddedDB.getInstance()
                    .getRecentCallsSettings();
            recentCallsTimer.schedule(
                    new RecentCallsTask("Recent Calls Task"), rcs
                            .getUpdatePeriod());
        }
        view.getBtnTagAll().setEnabled(false);

        view.valueChanged(null);
        view.setNotes("");
    }

    public void searchArchiveComplete(List records, int numberFound,
            String earliestDate, String latestDate) {
        if (logger.isDebugEnabled()) {
            logger.debug("Search Archive DB - completed.");
        }

        // Archive results go to archiveSearchRecords. The main list stays as handleSearchArchive
        // left it.
        numberOfCallsFound = numberFound;
        archiveSearchRecords = records;

        if (infoDlgUser != null) {
            if (numberOfCallsFound > 0) {
                String message = "";
                // records can be null here; in that case no displaying message is appended.
                if (records != null
                        && numberOfCallsFound > archiveSearchRecords.size()) {
                    message = StringUtils.printf(Messages
                            .getString("SearchControl.Displaying_%d_calls"),
                            archiveSearchRecords.size());
                }
                infoDlgUser.guiCompleteDlg(Messages
                        .getString("SearchControl.Search_Complete"),
                        StringUtils
                                .printf(
                                        Messages
                                                .getString("SearchControl.%d_calls_found_between_%s_and_%s"),
                                        numberOfCallsFound, earliestDate,
                                        latestDate)
                                + message);
            } else {
                infoDlgUser.guiCompleteDlg(Messages
                        .getString("SearchControl.Search_Complete"), Messages
                        .getString("SearchControl.No_Calls_Found"));

            }
        }

        currentSearchCriteria.clearFollowOnQuery();

        listChanged(archiveSearchRecords);

        // Archive results cannot be tagged, so tag-all is disabled.
        view.getBtnTagAll().setEnabled(false);
        view.valueChanged(null);
    }

    public void searchArchiveFailed(String message) {
        if (logger.isDebugEnabled()) {
            logger.debug("Search Archive DB - failed: " + message);
        }

        // The archive list is emptied rather than dropped, so getFirstRecord and getLastRecord
        // still find a list.
        if (archiveSearchRecords == null) {
            archiveSearchRecords = new ArrayList();
        } else {
            archiveSearchRecords.clear();
        }

        if (infoDlgUser != null) {
            infoDlgUser.guiCompleteDlg(Messages
                    .getString("SearchControl.Search_Failed"), message);
        }
        currentSearchCriteria.clearFollowOnQuery();

        listChanged(archiveSearchRecords);
        view.getBtnTagAll().setEnabled(false);
        view.valueChanged(null);
        view.setNotes("");
    }

    public void archiveCompleted(boolean moreToArchive) {
        if (logger.isDebugEnabled()) {
            logger.debug("Archive - completed. More to archive: "
                    + moreToArchive);
        }

        if (infoDlgUser != null) {
            // A partial result is reported when the archiver says more calls remain to be
            // archived.
            if (moreToArchive == false) {
                infoDlgUser
                        .guiCompleteDlg(
                                Messages
                                        .getString("SearchControl.Archive_42"),
                                Messages
                                        .getString("SearchControl.Archive_Completed_Successfully_43"));
            } else {
                infoDlgUser
                        .guiCompleteDlg(
                                Messages
                                        .getString("SearchControl.Archive_42"),
                                Messages
                                        .getString("SearchControl.Archive_Completed_Partial"));
            }
        }

        // Perform a new search to update the current list
        // check currentSearchCritiera
        if (currentSearchCriteria != null) {

            // The user must dismiss the result dialog before the refresh starts. The follow-up
            // search runs with no dialog, so its results replace the table silently. It returns to
            // the main database because the archive may have marked or removed calls.
            if (infoDlgUser != null) {
                infoDlgUser.waitForDlgResult();
                infoDlgUser.closeDlg();
            }
            infoDlgUser = null;
            // the refreshed list comes from the main database
            archiveSearch = false;

            if (logger.isDebugEnabled()) {
                logger.debug("Search Main DB "
                        + currentSearchCriteria.toString());
            }

            // perform main database search

            SwingWorker worker = new SwingWorker(currentSearchCriteria) {
                public Object construct() {
                    Searcher.getInstance().searchDb((SearchCriteria) argument);
                    return null;
                }
            };
            worker.start();
        }
    }

    public void archiveFailed(String error) {
        if (logger.isDebugEnabled()) {
            logger.debug("Archive - failed: " + error);
        }

        // clear timeout monitor
        SessionManager.getInstance().clearTimeout();

        // No refresh follows a failed archive, so the previous list stays in the table.
        if (infoDlgUser != null) {
            infoDlgUser.guiCompleteDlg(Messages
                    .getString("SearchControl.Archive_Failed_44"), StringUtils
                    .printf(Messages.getString("SearchControl.Failed_%s_45"),
                            error));
        }
    }

    public void archiveCancelled() {
        if (logger.isDebugEnabled()) {
            logger.debug("Archive - cancelled.");
        }

        if (infoDlgUser != null) {
            // Unlike archiveCompleted, the refresh here runs only when a progress dialog exists.
            infoDlgUser.guiCompleteDlg(Messages
                    .getString("SearchControl.Archive_Cancelled"), Messages
                    .getString("SearchControl.Archive_Cancelled_by_User_47"));

            // If the current searchCriteria is not null perform another search
            if (currentSearchCriteria != null) {

                infoDlgUser.waitForDlgResult();
                infoDlgUser.closeDlg();
                infoDlgUser = null;
                // the refreshed list comes from the main database
                archiveSearch = false;

                if (logger.isDebugEnabled()) {
                    logger.debug("Search Main DB "
                            + currentSearchCriteria.toString());
                }

                // perform main database search

                SwingWorker worker = new SwingWorker(currentSearchCriteria) {
                    public Object construct() {
                        Searcher.getInstance().searchDb(
                                (SearchCriteria) argument);
                        return null;
                    }
                };
                worker.start();
            }
        }
    }

    public void updateProgress(String status) {
        if (infoDlgUser != null) {
            infoDlgUser.updateStatus(status);
        }
    }

    /**
     * Called when the archive needs another disc. invokeAndWait runs the dialog on the Swing event
     * thread and blocks the calling thread until the dialog closes, so archiving waits for the
     * user. Choosing cancel stops the archiver through Archiver.cancel.
     */
    public void insertCD(String reason, int CDNumber) {
        // store failure details
        cdFailureReason = reason;
        cdNumber = CDNumber;

        // display dialog to ask user to swap disc
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(appControl
                                .getFrame(), false);
                        dlg
                                .setHeading(Messages
                                        .getString("SearchControl.Insert_CD_48"));
                        dlg
                                .setMessage(StringUtils
                                        .printf(
                                                Messages
                                                        .getString("SearchControl.insert_cd_number"),
                                                cdFailureReason, cdNumber));
                        dlg.setVisible(true);
                        // cancel archiving if requested
                        if (dlg.isCancel()) {
                            Archiver.getInstance().cancel();
                        }
                    } catch (Exception e1) {
                        logger.error("UnexpectedException", e1);
                    }
                }
            });
        } catch (InterruptedException e) {
            // Interruption only gets a debug log here, and the archiver is not cancelled.
            logger.debug("", e);
        } catch (InvocationTargetException e) {
            logger.debug("", e);
        }
    }

    /**
     * Errors reported through this callback are only noted in the debug log; no dialog is shown.
     */
    public void error(String error) {
        if (logger.isDebugEnabled())
            logger.debug("ArchiveListener#error is USED !!!");
    }

    /**
     * Playback time updates are received, but this control does nothing with them.
     */
    public void currentPlaybackTime(long milliSecs) {
    }

    /**
     * At the end of a recording, playback stops. In sticky play the next row is selected and
     * played, and the chain ends after the last row. For example, in a 6-row table the end of row
     * 4 plays row 5; at the end of row 5 the next index is 6, which is not below 6, so playback
     * stops.
     */
    public void handleEndOfFile() {
        // handle 'Stop' event
        boolean isStickyPlay = stickyPlayMode;
        // handleStopPlay clears stickyPlayMode, so the flag is saved beforehand and set again
        // before the next start.
        handleStopPlay();

        // handle next play in 'sticky play' mode
        if (isStickyPlay) {
            // move to next row
            int row = view.getTable().getSelectedRow();
            row++;
            int rowCnt = view.getTable().getRowCount();

            if (row >= rowCnt) {
                return;
            }

            // display
            stickyPlayMode = true;
            // handleStartPlay plays the table's selected row, so the next row must be selected and
            // shown first.
            view.getTable().displayTableRow(row, true);

            // start player
            handleStartPlay();
        }
    }
}
