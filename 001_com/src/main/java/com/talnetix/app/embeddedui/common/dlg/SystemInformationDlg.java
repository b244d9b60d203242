/*
 * Shows a dialog with the recorder's system information and two actions, OK and Upgrade. Upgrade
 * confirms with the user, then runs a background worker to mount the upgrade disc and read its
 * version, retrying while the user keeps asking. It then confirms the version change, logs it and
 * triggers an upgrade and a shutdown. OK compares the recorder ID in the panel with the one
 * captured when the dialog opened. If the ID changed and the recorder is recording, it confirms
 * the change and runs a worker that stops the recorder, applies and stores the new ID, then
 * restarts the recorder. Both workers show a please-wait dialog through infoDlgUser, and their
 * finished callbacks close it.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwSystemInfo;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.app.services.RecordingService;
import com.talnetix.app.services.ServiceException;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.status.Version;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInformationDlg extends SwDlg implements TRKeyListener
{
	private static final long serialVersionUID = 2356126122967432979L;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.dlg");

	private SwSystemInfo info;
	/**
	 * The current please-wait dialog, or null. Any earlier one is closed before a new one replaces
	 * it, and each worker's finished callback closes the one in use when it ends.
	 */
	private InfoDlgUser infoDlgUser;
	private SwButton btnOk;
	private SwButton btnUpgrade;

	private TabSequence tabSequence;

	/**
	 * Recorder ID captured when the dialog opened. OK compares the panel against it, and it
	 * changes only after a successful ID update.
	 */
	private int recorderID;

	/**
	 * Constructor for the System Information dialog.
	 * 
	 * @param owner
	 *            - the owning frame.
	 * @param version
	 *            - the version.
	 * @param channels
	 *            - the channels.
	 * @param recorderId
	 *            - the recorder ID.
	 */
	public SystemInformationDlg(Frame owner, String version, String channels, String recorderId)
	{
		super(owner, Messages.getTitleString("SystemInformationDlg.System_Information_1"));
		setSize(380, 350);

		info = new SwSystemInfo(false);
		this.infoDlgUser = null;

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(info, BorderLayout.CENTER);

		btnOk = makeButton(Messages.getString("SystemInformationDlg.OK_2"));
		btnOk.setOkButton(true);
		btnUpgrade = makeButton(Messages.getString("SystemInformationDlg.Upgrade_3"));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnUpgrade);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addNavigateListener(this);

		tabSequence = new TabSequence();
		// The recorder ID field is in the tab sequence so that the ID can be edited here.
		tabSequence.add(info.getRecorderIDField());
		tabSequence.add(btnOk);
		tabSequence.add(btnUpgrade);

		recorderID = info.getRecorderID();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnetix.app.embeddedui.common.SwDlg#setDefaultFocus()
	 */
	protected void setDefaultFocus()
	{
		btnOk.requestFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnetix.app.embeddedui.common.event.TRKeyListener#trKeyPressed(com.talnetix
	 * .app.embeddedui.common.event.TRKeyEvent)
	 */
	public void trKeyPressed(TRKeyEvent ne)
	{
		if (ne.isSelectKey())
		{
			if (btnUpgrade.hasFocus())
			{
				// Confirm with user
				LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(this, true);
				dlg.setHeading(Messages.getTitleString("UpgradeManager.Software_Upgrade"));
				dlg.setMessage(Messages.getString("UpgradeManager.WARNING_Archive_recordings"));
				dlg.setFocusOnCancel();
				dlg.setVisible(true);
				if (!dlg.isOK())
				{
					// Finished - noop
					return;
				}

				if (infoDlgUser != null)
				{
					infoDlgUser.guiCloseDlg();
				}

				// Check for new version
				String newVersion = null;
				// Repeats until a disc version is read. Each failed attempt asks the user to
				// insert a disc, and Cancel leaves the method.
				do
				{
					SwingWorker worker = new SwingWorker(null)
					{
						public Object construct()
						{
							// Disable timeout
							SessionManager.getInstance().setPreventTimeout(true);

							String version = null;
							try
							{
								// A mount failure or an unreadable disc version both yield null,
								// which the loop treats as no upgrade disc.
								SystemInfo.getInstance().mountDisc();
								try
								{
									version = Version.getDiscVersion();
								}
								catch (IOException e)
								{
									logger.error("Disc in drive is not an upgrade disc", e);
									try
									{
										SystemInfo.getInstance().unMountDisc();
									}
									catch (SettingsUpdateException e1)
									{
										// Ignored
									}
									version = null; // not an upgrade disc
								}
							}
							catch (SettingsUpdateException e)
							{
								logger.error("No disc in drive", e);
								try
								{
									SystemInfo.getInstance().unMountDisc();
								}
								catch (SettingsUpdateException e1)
								{
									// Ignored
								}
								version = null; // not an upgrade disc
							}
							// The disc is unmounted again on every path, and any error from this
							// unmount is ignored.
							try
							{
								SystemInfo.getInstance().unMountDisc();
							}
							catch (SettingsUpdateException e)
							{
								// Ignored
							}

							// Enable timeout
							SessionManager.getInstance().setPreventTimeout(false);

							return version;
						}

						// Runs on the event-dispatching thread.
						public void finished()
						{
							// Closes the please-wait dialog once the disc check ends. It uses the
							// field as set just below, before start.
							infoDlgUser.guiCloseDlg();
						}
					};

					// Created before worker.start so that finished() never sees an older or null
					// dialog.
					infoDlgUser = new InfoDlgUser(this, false);
					worker.start(); // Activation
					infoDlgUser.guiShowDlg(Messages.getString("UpgradeManager.Please_wait"));
					// Blocks until construct has returned the disc version, or null.
					newVersion = (String)worker.get(); // get results and wait

					if (newVersion == null) // Disc not avaliable
					{
						dlg = new LongMessageOKCancelDlg(this, true);
						dlg.setHeading(Messages.getTitleString("UpgradeManager.Software_Upgrade"));
						dlg.setMessage(Messages.getString("UpgradeManager.Insert_upgrade_disc"));
						dlg.setFocusOnCancel();
						dlg.setVisible(true);
						if (!dlg.isOK())
						{
							// Finished - noop
							return;
						}
					}
				}
				while (newVersion == null);

				// Check with the user
				String oldVersion = null;
				try
				{
					// If the current version file cannot be read, oldVersion stays null and is
					// still passed to the message.
					oldVersion = Version.getCurrentVersion();
				}
				catch (IOException e)
				{
					logger.error("Missing version.txt file", e);
				}
				dlg = new LongMessageOKCancelDlg(this, true);
				dlg.setHeading(Messages.getTitleString("UpgradeManager.Software_Upgrade"));
				dlg.setMessage(StringUtils.printf(Messages.getString("UpgradeManager.Upgrade_from_%s_to_%s"), oldVersion, newVersion));
				dlg.setFocusOnCancel();
				dlg.setVisible(true);
				if (!dlg.isOK())
				{
					// Finished - noop
					return;
				}

				// Indicate to user
				logger.info(StringUtils.printf("Upgrading from %s to %s", oldVersion, newVersion));
				// The audit entry is written before the upgrade is triggered and the application
				// is shut down.
				GenVAuditUtility.logUpgradeRecorder("admin", oldVersion, newVersion);
				RecorderApp.getInstance().triggerUpgrade();
				RecorderApp.getInstance().shutdown(true);
			}
			else if (btnOk.hasFocus())
			{
				// Check for recordid change
				if (recorderID != info.getRecorderID())
				{
					String errMsg = null;
					// The first busy state found supplies the message, so these checks are in
					// priority order. Any non-recording state not listed falls to the maintenance
					// message.
					if (RecorderStatusMgr.isDatabaseRebuilding())
					{
						errMsg = Messages.getString("SystemInformationDlg.Rebuild_in_progress");
					}
					else if (RecorderStatusMgr.isArchiving())
					{
						errMsg = Messages.getString("SystemInformationDlg.Archiving_in_progress");
					}
					else if (RecorderStatusMgr.isHouseKeeeping())
					{
						errMsg = Messages.getString("SystemInformationDlg.Housekeeping_in_progress");
					}
					else if (RecorderStatusMgr.isTranscoding())
					{
						errMsg = Messages.getString("SystemInformationDlg.Transcoding_in_progress");
					}
					else if (!RecorderStatusMgr.isRecording())
					{
						// Any other non-recording state is classed as maintenance
						errMsg = Messages.getString("SystemInformationDlg.Maintenance_in_progress");
					}

					if (errMsg != null) // Any error?
					{
						// Inform user
						MessageOkDlg dlg = new MessageOkDlg(this);
						dlg.setHeading(Messages.getString("SystemInformationDlg.Change_Recorder_ID"));
						dlg.setMessage(errMsg);
						dlg.setVisible(true);
						// The panel is reset to the old ID and the dialog stays open.
						info.setRecorderId(recorderID); // Reset to before
						return;
					}

					if (infoDlgUser != null)
					{
						infoDlgUser.guiCloseDlg();
					}

					// Confirm to continue
					infoDlgUser = new InfoDlgUser(this, false);
					LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(this, true);
					dlg.setHeading(Messages.getString("SystemInformationDlg.Change_Recorder_ID"));
					dlg.setMessage(StringUtils.printf(Messages.getString("SystemInformationDlg.The_new_ID_will_be_%d.__n_Are_you_sure_you_want_to_do_this__3"), info.getRecorderID()));
					dlg.setVisible(true);
					if (dlg.isOK())
					{
						SwingWorker worker = new SwingWorker(null)
						{
							public Object construct()
							{
								// Disable timeout
								SessionManager.getInstance().setPreventTimeout(true);

								// Recording is stopped before the ID changes and restarted
								// afterwards, whether or not the update succeeded.
								RecorderStartMgr.getInstance().stopRecorder();
								try
								{
									// The service gets the new ID before the general settings are
									// audited and stored.
									RecordingService.getInstance().setRecorderId(info.getRecorderID() + "");
									GeneralSettings settings = EmbeddedDB.getInstance().getGeneralSettings();
									settings.setRecorderID(info.getRecorderID());
									GenVAuditUtility.logUpdateSettings("admin", settings.getClass().getSimpleName(), settings);
									EmbeddedDB.getInstance().setGeneralSettings(settings);
									// Updating the snapshot means a later OK no longer sees the ID
									// as changed.
									recorderID = info.getRecorderID();
								}
								catch (ServiceException e)
								{
									// On ServiceException the panel shows the old ID again and the
									// snapshot keeps its old value.
									info.setRecorderId(recorderID); // Restore
								}
								RecorderStartMgr.getInstance().startRecorder();

								// Enable timeout
								SessionManager.getInstance().setPreventTimeout(false);

								return null;
							}

							// Runs on the event-dispatching thread.
							public void finished()
							{
								infoDlgUser.guiCloseDlg();
							}
						};
						worker.start(); // Activation
						infoDlgUser.guiShowDlg(Messages.getString("SystemInformationDlg.Changing_ID"));
					}
				}
				// Runs right after the worker is started, whether or not the change was confirmed,
				// without waiting for the worker's result.
				dispose();
			}
		}
		else if (ne.isUpKey())
		{
			tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			// The menu key closes the dialog without applying a changed recorder ID.
			dispose();
		}
	}
}
