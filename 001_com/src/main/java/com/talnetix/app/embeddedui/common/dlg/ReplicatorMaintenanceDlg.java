package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.app.embeddedui.search.SearchControl;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.db.SystemDBRebuilder;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.ReplicatorSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.replicator.Replicator;
import com.talnetix.dom.replicator.ReplicatorListenerAdapter;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that displays the replicator maintenance menu
 */
public class ReplicatorMaintenanceDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = 9045960709336447105L;

	private JLabel lblReplicaType;
	private JLabel lblStoredCalls;
	private JLabel lblDiskUsage;
	private SwTextField txtReplicaType;
	private JLabel txtStoredCalls;
	private JLabel txtDiskUsage;
	private SwButton btnStart;
	private SwButton btnStop;
	private SwButton btnSync;
	private SwButton btnOk;
	private InfoDlgUser infoDlgUser;
	private TabSequence tabSequence;
	private Frame owner;
	private SyncStatusListener syncListener;
	private ReplicatorSettings rsSettings;

	/**
	 * Receives replicator sync events, keeps the latest counts for the completion message, and
	 * forwards progress text to the active progress dialog.
	 */
	private class SyncStatusListener extends ReplicatorListenerAdapter {
		private long syncedCount = 0;
		private long totalCount = 0;

		public long getSyncedCount() {
			return syncedCount;
		}

		public long getTotalCount() {
			return totalCount;
		}

		@Override
		public void syncStarted() {
			infoDlgUser.updateStatus(Messages.getString("ReplicatorMaintenanceDlg.Syncing"));
		}

		@Override
		public void syncCompleted(long syncedCount, long totalCount) {
			// Completion goes through syncStatus, so the final counts are stored for the
			// completion message and the progress text is refreshed.
			syncStatus(syncedCount, totalCount);
		}

		@Override
		public void syncStatus(long syncedCount, long totalCount) {
			this.syncedCount = syncedCount;
			this.totalCount = totalCount;
			// Formats the progress message with the synced and total counts, for example 40 and
			// 120.
			infoDlgUser.updateStatus(StringUtils.printf(Messages.getString("ReplicatorMaintenanceDlg.Sync_progress"), syncedCount, totalCount));
		}
	}

	public ReplicatorMaintenanceDlg(Frame owner) {
		super(owner, Messages.getTitleString("ReplicatorMaintenanceDlg.Replicator_Utility"));

		// Set the layout and size
		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(420, 200);
		this.owner = owner;
		// One listener is reused for every sync. It is added before each sync and removed in the
		// worker's finally block.
		syncListener = new SyncStatusListener();

		// Create the replica type
		lblReplicaType = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText(
				"ReplicatorMaintenanceDlg.Replica_type"));
		lblReplicaType.setFocusable(false);
		// The choices come from EmbedConstants.getREPLICA_TYPE(). The selected entry's display
		// text is what gets audited.
		txtReplicaType = new SwTextField(EmbedConstants.getREPLICA_TYPE());

		// Create the total stored calls
		lblStoredCalls = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText(
				"ReplicatorMaintenanceDlg.Stored_calls"));
		lblStoredCalls.setFocusable(false);
		// This placeholder is replaced by updateStatus before the dialog is shown.
		txtStoredCalls = LabelGenerator.createJValue("0");

		// Create disk usage
		lblDiskUsage = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText(
				"ReplicatorMaintenanceDlg.Disk_usage"));
		lblDiskUsage.setFocusable(false);
		// This placeholder is replaced by updateStatus before the dialog is shown.
		txtDiskUsage = LabelGenerator.createJValue("0%");

		// Add it to the main panel
		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblReplicaType, txtReplicaType);
		paramsPanel.addComponentLine(lblStoredCalls, txtStoredCalls);
		paramsPanel.addComponentLine(lblDiskUsage, txtDiskUsage);
		paramsPanel.finishedAddingComponents(true);

		// Setup the layout
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(paramsPanel, BorderLayout.CENTER);

		// Start button
		btnStart = makeButton(Messages.getString("ReplicatorMaintenanceDlg.Start"));
		btnStart.setOkButton(false);
		btnStart.setCancelButton(false);

		// Stop button
		btnStop = makeButton(Messages.getString("ReplicatorMaintenanceDlg.Stop"));
		btnStop.setOkButton(false);
		btnStop.setCancelButton(false);

		// Sync button
		btnSync = makeButton(Messages.getString("ReplicatorMaintenanceDlg.Sync"));
		btnSync.setOkButton(false);
		btnSync.setCancelButton(false);

		// OK button (default action)
		btnOk = makeButton(LanguageBundle.getInstance().getText("ReplicatorMaintenanceDlg.OK"));
		// OK is the default button, and it also receives focus first through setDefaultFocus.
		btnOk.setOkButton(true);

		// Panel for buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnStart);
		buttonPanel.add(btnStop);
		buttonPanel.add(btnSync);
		buttonPanel.add(btnOk);

		// Add to the overall dialog
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Register key listener
		addNavigateListener(this);

		// Link all components
		tabSequence = new TabSequence();

		// This is the focus order for the up and down keys. The value labels are left out because
		// they never take focus.
		tabSequence.add(txtReplicaType);
		tabSequence.add(btnStart);
		tabSequence.add(btnStop);
		tabSequence.add(btnSync);
		tabSequence.add(btnOk);

		// Set information dialog to null
		infoDlgUser = null;

		// Update the settings/status and enabling
		retrieveSettings();
		// retrieveSettings must run first, because updateStatus reads rsSettings.
		updateStatus();
		updateEnabling();
	}

	/**
	 * Overridden to ensure the default focus is OK
	 */
	@Override
	protected void setDefaultFocus() {
		// Default focus
		btnOk.requestFocus();
	}

	/**
	 * Update the enabling of the fields
	 */
	private void updateEnabling() {
		// See if we are replicating or not
		boolean isReplicating = Replicator.getInstance().isReplicating();
		// The replica type can be changed only while the replicator is not running. The occupancy
		// values are active only while it is running.
		txtReplicaType.setEnabled(!isReplicating);
		txtStoredCalls.setEnabled(isReplicating);
		txtDiskUsage.setEnabled(isReplicating);

		// Update the buttons
		btnStart.setEnabled(!isReplicating);
		btnStop.setEnabled(isReplicating);
		btnSync.setEnabled(isReplicating);
	}

	/**
	 * Called to retrieve settings
	 */
	private void retrieveSettings() {
		rsSettings = EmbeddedDB.getInstance().getReplicatorSettings();
	}

	/**
	 * Update the status fields
	 */
	private void updateStatus() {
		// The stored replica type is an index into the choices of the text field.
		txtReplicaType.setTextByIndex(rsSettings.getReplicaType());
		txtStoredCalls.setText(Replicator.getInstance().getDBOccupancy() + "");
		txtDiskUsage.setText(Replicator.getInstance().getDiskOccupancy() + "%");
	}

	/**
	 * Overridden from TRKeyListener - handles navigational keys
	 * @param ne navigation event
	 */
	@Override
	public void trKeyPressed(TRKeyEvent ne) {

		// The select key acts on whichever button currently has focus. Up, down and menu keys move
		// focus through tabSequence.
		if (ne.isSelectKey()) {
			// Enter was hit, see which component we are on
			if (btnOk.hasFocus()) {
				// OK Button
				dispose();
			} //
				// Start button
				//
			else if (btnStart.hasFocus()) {

				// Close any previous dialog
				if (infoDlgUser != null) {
					infoDlgUser.guiCloseDlg();
				}

				// A fresh progress dialog is created before the user confirms. If any prompt below
				// is cancelled, it is simply never shown.
				infoDlgUser = new InfoDlgUser(this, false);

				// Confirm that recording will pause
				LongMessageOKCancelDlg rDlg = new LongMessageOKCancelDlg(owner, true);
				rDlg.setHeading(Messages.getString("ReplicatorMaintenanceDlg.Start_replication"));
				rDlg.setMessage(Messages.getString("ReplicatorMaintenanceDlg.Recording_will_pause_to_start"));
				rDlg.setVisible(true);
				if (!rDlg.isOK()) {
					return;
				}

				/* Sync ? */

				// Prompt whether the user wants to sync the calls
				MessageYesNoCancelDlg sDlg = new MessageYesNoCancelDlg(owner);
				sDlg.setTitle(Messages.getTitleString("ReplicatorMaintenanceDlg.Start_replication"));
				sDlg.setMessage(Messages.getString("ReplicatorMaintenanceDlg.Do_sync_after_start"));
				sDlg.setFocusOnNo();
				sDlg.setVisible(true);

				// Check whether we were cancelled
				if (sDlg.isCancel()) {
					sDlg.dispose();
					return;
				}

				// Check whether to sync or not
				boolean doSync = sDlg.isYes();
				sDlg.dispose();

				// The checks run in a fixed order, and only the first condition that matches is
				// reported to the user.
				String errMsg = null;
				// Check for a rebuild in progress
				if (RecorderStatusMgr.isDatabaseRebuilding()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress");
				} //
					// Check for an archive in progress
					//
				else if (RecorderStatusMgr.isArchiving()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress");
				} //
					// Check for a housekeeping in progress
					//
				else if (RecorderStatusMgr.isHouseKeeeping()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress");
				} //
					// Check for a transcode in progress
					//
				else if (RecorderStatusMgr.isTranscoding()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress");
				} else if (!RecorderStatusMgr.isRecording()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress");
				}

				// See whether there was an error
				if (errMsg != null) {
					MessageOkDlg mDlg = new MessageOkDlg(owner);
					mDlg.setHeading(Messages.getString("ReplicatorMaintenanceDlg.Start_replication"));
					mDlg.setMessage(errMsg);
					mDlg.setVisible(true);
					return;
				}

				// Read on the event thread before the worker starts, and held in a final local so
				// construct() can use it off the event thread.
				final String replicaType = txtReplicaType.getDisplayText();
				final int replicaTypeCode = txtReplicaType.getActualIntValue();

				SwingWorker worker = new SwingWorker(null) {

					@SuppressWarnings("synthetic-access")
					@Override
					public Object construct() {

						// OK, prevent session timeout
						SessionManager.getInstance().setPreventTimeout(true);
						// Marking a database rebuild before the recorders stop makes any other
						// maintenance action that checks isDatabaseRebuilding refuse to start
						// while this worker runs. The finally block always clears the flag again.
						RecorderStatusMgr.setDatabaseRebuilding(true);

						// Stop the recorders
						RecorderStartMgr.getInstance().stopRecorder();

						// The finally block runs even if initialise or sync throws. Whatever
						// happens, the listener is removed, the rebuild flag is cleared, the
						// recorders restart, the start is audited and the session timeout is
						// allowed again.
						try {

							// See if we need to enable replication or store the chosen replica type
							if (!rsSettings.isEnabled() || rsSettings.getReplicaType() != replicaTypeCode) {
								rsSettings.setEnabled(true);
								rsSettings.setReplicaType(replicaTypeCode);
								EmbeddedDB.getInstance().setReplicatorSettings(rsSettings);
								// The settings change is audited under the fixed user name admin.
								GenVAuditUtility.logUpdateSettings("admin", rsSettings.getClass().getSimpleName(), rsSettings);
							}

							// First thing, initialise the replicator
							Replicator.getInstance().initialise();

							// See if we need to do a sync
							if (doSync && Replicator.getInstance().isReplicating()) {

								// Add the listener
								Replicator.getInstance().addListener(syncListener);

								// Do the sync
								Replicator.getInstance().sync();
							}
						} finally {

							// removeListener is reached even when no sync was done and the
							// listener was never added.
							Replicator.getInstance().removeListener(syncListener);
							RecorderStatusMgr.setDatabaseRebuilding(false);
							RecorderStartMgr.getInstance().startRecorder();

							// Generate audit entry
							GenVAuditUtility.logStartReplicator("admin", replicaType);

							// Re-enable the session timeout
							SessionManager.getInstance().setPreventTimeout(false);
						}

						return null;
					}

					@Override
					public void finished() {
						// Success is judged only by whether the replicator reports it is
						// replicating once the worker has finished. It is not judged by any
						// exception from construct().
						if (Replicator.getInstance().isReplicating()) {
							infoDlgUser.guiCloseDlg();
						} else {
							infoDlgUser.guiCompleteDlg(Messages.getString("ReplicatorMaintenanceDlg.Failed"), Messages.getString("ReplicatorMaintenanceDlg.Start_failed"));
						}
						updateStatus();
						updateEnabling();
						btnOk.requestFocus();
					}
				};

				// Start the thread and show the dialog
				worker.start();
				// The worker is already running when the progress dialog is shown. The dialog is
				// closed or completed from finished().
				infoDlgUser.guiShowDlg(Messages.getString("ReplicatorMaintenanceDlg.Starting"));
			} //
				// Stop replication button
				//
			else if (btnStop.hasFocus()) {

				// Close any previous dialog
				if (infoDlgUser != null) {
					infoDlgUser.guiCloseDlg();
				}

				infoDlgUser = new InfoDlgUser(this, false);

				// Confirm that recording will pause
				LongMessageOKCancelDlg rDlg = new LongMessageOKCancelDlg(owner, true);
				rDlg.setHeading(Messages.getString("ReplicatorMaintenanceDlg.Stop_replication"));
				rDlg.setMessage(Messages.getString("ReplicatorMaintenanceDlg.Recording_will_pause_to_stop"));
				rDlg.setVisible(true);
				if (!rDlg.isOK()) {
					return;
				}

				/* Sync request ? */

				// Prompt whether the user wants to sync the calls
				MessageYesNoCancelDlg sDlg = new MessageYesNoCancelDlg(owner);
				sDlg.setTitle(Messages.getTitleString("ReplicatorMaintenanceDlg.Stop_replication"));
				sDlg.setMessage(Messages.getString("ReplicatorMaintenanceDlg.Do_sync_before_stop"));
				sDlg.setFocusOnNo();
				sDlg.setVisible(true);

				// Check whether we were cancelled
				if (sDlg.isCancel()) {
					sDlg.dispose();
					return;
				}

				// Check whether to sync or not
				boolean doSync = sDlg.isYes();
				sDlg.dispose();

				/* Delete request ? */

				// Prompt whether the user wants to delete the calls
				MessageYesNoCancelDlg dDlg = new MessageYesNoCancelDlg(owner);
				dDlg.setTitle(Messages.getTitleString("ReplicatorMaintenanceDlg.Stop_replication"));
				dDlg.setMessage(Messages.getString("ReplicatorMaintenanceDlg.Delete_after_stop"));
				dDlg.setFocusOnNo();
				dDlg.setVisible(true);

				// Check whether we were cancelled
				if (dDlg.isCancel()) {
					dDlg.dispose();
					return;
				}

				// Check whether to delete or not
				boolean doDelete = dDlg.isYes();
				dDlg.dispose();

				String errMsg = null;
				// Check for a rebuild in progress
				if (RecorderStatusMgr.isDatabaseRebuilding()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress");
				} //
					// Check for an archive in progress
					//
				else if (RecorderStatusMgr.isArchiving()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress");
				} //
					// Check for a housekeeping in progress
					//
				else if (RecorderStatusMgr.isHouseKeeeping()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress");
				} //
					// Check for a transcode in progress
					//
				else if (RecorderStatusMgr.isTranscoding()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress");
				} else if (!RecorderStatusMgr.isRecording()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress");
				}

				// See whether there was an error
				if (errMsg != null) {
					MessageOkDlg mDlg = new MessageOkDlg(owner);
					mDlg.setHeading(Messages.getString("ReplicatorMaintenanceDlg.Stop_replication"));
					mDlg.setMessage(errMsg);
					mDlg.setVisible(true);
					return;
				}

				final String replicaType = txtReplicaType.getDisplayText();

				SwingWorker worker = new SwingWorker(null) {

					@SuppressWarnings("synthetic-access")
					@Override
					public Object construct() {

						// OK, prevent session timeout
						SessionManager.getInstance().setPreventTimeout(true);
						RecorderStatusMgr.setDatabaseRebuilding(true);

						// Stop the recorders
						RecorderStartMgr.getInstance().stopRecorder();

						try {

							// See if we need to disable replication
							if (rsSettings.isEnabled()) {
								rsSettings.setEnabled(false);
								EmbeddedDB.getInstance().setReplicatorSettings(rsSettings);
								GenVAuditUtility.logUpdateSettings("admin", rsSettings.getClass().getSimpleName(), rsSettings);
							}

							// See if we need to do a sync
							if (doSync) {

								// Add the listener
								Replicator.getInstance().addListener(syncListener);

								// Do the sync
								Replicator.getInstance().sync();
							}

							// Stop the replicator
							infoDlgUser.updateStatus(Messages.getString("ReplicatorMaintenanceDlg.Stopping"));

							// The replicator is shut down before any call data is deleted.
							Replicator.getInstance().shutdown();

							// See if we need to delete data
							if (doDelete) {

								// Removing old call folders
								infoDlgUser.updateStatus(Messages.getString("ReplicatorMaintenanceDlg.Deleting_calls"));

								// First thing - clear all the results
								SearchControl.getInstance().clearAllResults();

								// Remove all calls and empty directories
								try {
									SystemInfo.getInstance().removeAllCalls();
									SystemInfo.getInstance().removeEmptyDirectories();
								} catch (SettingsUpdateException e) {
									deleteFailed = true;
								}

								// Report that the database is being updated
								infoDlgUser.updateStatus(Messages.getString("ReplicatorMaintenanceDlg.Updating_DB"));

								// Rebuild the database
								try {
									// The database is rebuilt from what remains on disk after the
									// calls are removed.
									SystemDBRebuilder.getInstance().rebuild();
								} catch (Throwable t) {
									deleteFailed = true;
								}

								// Finally clean up
								RecorderStatusMgr.setNumberOfRecordings(RecordingService.getInstance().getCountOfAll());
								RecorderStatusMgr.refreshDiskSpace();
							}
						} finally {

							Replicator.getInstance().removeListener(syncListener);
							RecorderStatusMgr.setDatabaseRebuilding(false);
							RecorderStartMgr.getInstance().startRecorder();

							// Generate audit entry
							GenVAuditUtility.logStopReplicator("admin", replicaType);

							// Re-enable the session timeout
							SessionManager.getInstance().setPreventTimeout(false);
						}

						return null;
					}

					private volatile boolean deleteFailed = false;

					@Override
					public void finished() {
						// Here success is the reverse of the start case: the replicator must no
						// longer be replicating after shutdown.
						if (!Replicator.getInstance().isReplicating() && !deleteFailed) {
							infoDlgUser.guiCloseDlg();
						} else {
							infoDlgUser.guiCompleteDlg(Messages.getString("ReplicatorMaintenanceDlg.Failed"), Messages.getString("ReplicatorMaintenanceDlg.Stop_failed"));
						}
						updateStatus();
						updateEnabling();
						btnOk.requestFocus();
					}
				};

				// Start the thread and show the dialog
				worker.start();
				
				// The first status text depends on the sync choice. Later updates come from the
				// listener and the worker.
				if (doSync) {
					infoDlgUser.guiShowDlg(Messages.getString("ReplicatorMaintenanceDlg.Syncing"));
				} else {
					infoDlgUser.guiShowDlg(Messages.getString("ReplicatorMaintenanceDlg.Stopping"));
				}
			} //
				// Synchronise replica button
				//
			else if (btnSync.hasFocus()) {

				// Close any previous dialog
				if (infoDlgUser != null) {
					infoDlgUser.guiCloseDlg();
				}

				infoDlgUser = new InfoDlgUser(this, false);

				// Confirm that recording will pause
				LongMessageOKCancelDlg rDlg = new LongMessageOKCancelDlg(owner, true);
				rDlg.setHeading(Messages.getString("ReplicatorMaintenanceDlg.Sync_replica"));
				rDlg.setMessage(Messages.getString("ReplicatorMaintenanceDlg.Recording_will_pause_to_sync"));
				rDlg.setVisible(true);
				if (!rDlg.isOK()) {
					return;
				}
				String errMsg = null;
				// Check for a rebuild in progress
				if (RecorderStatusMgr.isDatabaseRebuilding()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress");
				} //
					// Check for an archive in progress
					//
				else if (RecorderStatusMgr.isArchiving()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress");
				} //
					// Check for a housekeeping in progress
					//
				else if (RecorderStatusMgr.isHouseKeeeping()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress");
				} //
					// Check for a transcode in progress
					//
				else if (RecorderStatusMgr.isTranscoding()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress");
				} else if (!RecorderStatusMgr.isRecording()) {
					errMsg = Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress");
				}

				// See whether there was an error
				if (errMsg != null) {
					MessageOkDlg dlg = new MessageOkDlg(owner);
					dlg.setHeading(Messages.getString("ReplicatorMaintenanceDlg.Sync_replica"));
					dlg.setMessage(errMsg);
					dlg.setVisible(true);
					return;
				}

				final String replicaType = txtReplicaType.getDisplayText();

				SwingWorker worker = new SwingWorker(null) {

					@SuppressWarnings("synthetic-access")
					@Override
					public Object construct() {

						// OK, prevent session timeout
						SessionManager.getInstance().setPreventTimeout(true);
						RecorderStatusMgr.setDatabaseRebuilding(true);

						// Stop the recorders
						RecorderStartMgr.getInstance().stopRecorder();

						// A sync-only run leaves the enabled setting and the replicator's running
						// state unchanged. It just pauses recording around sync().
						try {

							// Add the listener
							Replicator.getInstance().addListener(syncListener);

							// Do the sync
							Replicator.getInstance().sync();
						} finally {

							Replicator.getInstance().removeListener(syncListener);
							RecorderStatusMgr.setDatabaseRebuilding(false);
							RecorderStartMgr.getInstance().startRecorder();

							// Generate audit entry
							GenVAuditUtility.logSyncReplica("admin", replicaType);

							// Re-enable the session timeout
							SessionManager.getInstance().setPreventTimeout(false);
						}

						return null;
					}

					@Override
					public void finished() {
						// The counts are the last ones the listener stored through syncStatus or
						// syncCompleted.
						infoDlgUser.guiCompleteDlg(Messages.getString("ReplicatorMaintenanceDlg.Sync_replica"),
								StringUtils.printf(Messages.getString("ReplicatorMaintenanceDlg.Sync_completed"), syncListener.getSyncedCount(), syncListener.getTotalCount()));
						updateStatus();
						updateEnabling();
						btnOk.requestFocus();
					}
				};

				// Start the thread and show the dialog
				worker.start();
				infoDlgUser.guiShowDlg(Messages.getString("ReplicatorMaintenanceDlg.Syncing"));
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			// The menu key jumps straight to the OK or Cancel button.
			tabSequence.tabToOkCancel();
		}
	}
}
