package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.SecretCodeEvent;
import com.talnetix.app.embeddedui.common.event.SecretCodeListener;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.security.SecretCode;
import com.talnetix.app.embeddedui.common.security.SecretCodeChecker;
import com.talnetix.app.embeddedui.common.util.RebuildManager;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.MediaInfoProcessObject;
import com.talnetix.os.SystemInfo;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System maintenance options include:
 * <pre>
 * - Disk maintenance utilities
 * - Replicator maintenance utilities
 * - Embedded database rebuild
 * - Recorder system settings restoration from disc functionality
 * - Recorder system settings backup to disc functionality
 * </pre>
 */
public class SystemMaintenanceDlg extends SwDlg implements TRKeyListener, SecretCodeListener
{
	private static final long serialVersionUID = 6648404727716990013L;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.dlg");
	
	// Viewable components of the System Maintenance Options dialog GUI
	private SwButton btnSystemInformation;
	private SwButton btnRebuildDatabase;
	private SwButton btnDiskMaintenance;
	private SwButton btnReplicatorMaintenance;
	private SwButton btnLoadSettings;
	private SwButton btnBurnSettings;
	private SwButton btnEraseDisc;
	private SwButton btnCancel;
	
	// State variables
	private SecretCodeChecker codeChecker;
	private TabSequence tabSequence;
	/**
	 * Replaced each time a load, burn or erase starts; any previous info dialog is closed first so
	 * only one progress dialog is ever shown.
	 */
	private InfoDlgUser infoDlgUser;
	/**
	 * Shared by all three worker threads: construct() clears and sets it, finished() reads it.
	 * Only one operation should run at a time or results mix.
	 */
	private boolean error;
	private Frame owner;
	
	/**
	 * Static handle to the most recently constructed dialog; the worker finished() callbacks use
	 * it as the parent of their result dialogs, so creating a second instance redirects those
	 * messages to the newer one.
	 */
	private static SystemMaintenanceDlg instance;

	
	/**
	 * Constructor
	 */
	public SystemMaintenanceDlg(Frame owner)
	{
		super(owner, Messages.getTitleString("SystemMaintenanceDlg.System_Maintenance_Options_1"));
		
		// Fixed size in pixels sized for eight stacked buttons.
		setSize(280, 320);
		this.owner = owner;
		
		// Construct the system options buttons
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.insets = new Insets(2, 22, 2, 22);
		// REMAINDER puts each button on its own row, giving a single column in the order added.
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		btnSystemInformation = makeButton(Messages.getString("SystemMaintenanceDlg.System_Information_2"), gridbag, c);
		btnRebuildDatabase = makeButton(Messages.getString("SystemMaintenanceDlg.Rebuild_Database"), gridbag, c);
		btnDiskMaintenance = makeButton(Messages.getString("SystemMaintenanceDlg.Disk_Maintenance"), gridbag, c);
		btnReplicatorMaintenance = makeButton(Messages.getString("SystemMaintenanceDlg.Replicator_Maintenance"), gridbag, c);
		btnLoadSettings = makeButton(Messages.getString("SystemMaintenanceDlg.Load_Settings_from_Disc"), gridbag, c);
		btnBurnSettings = makeButton(Messages.getString("SystemMaintenanceDlg.Save_Settings_to_Disc"), gridbag, c);
		btnEraseDisc = makeButton(Messages.getString("SystemMaintenanceDlg.Erase_Disc"), gridbag, c);
		btnCancel = makeButton(Messages.getString("SystemMaintenanceDlg.Return_4"), gridbag, c);
		
		// Display the system options buttons
		Container pane = getContentPane();
		pane.setLayout(gridbag);

		pane.add(btnSystemInformation);
		pane.add(btnRebuildDatabase);
		pane.add(btnDiskMaintenance);
		pane.add(btnReplicatorMaintenance);
		pane.add(btnLoadSettings);
		pane.add(btnBurnSettings);
		pane.add(btnEraseDisc);
		pane.add(btnCancel);
		
		addNavigateListener(this);
		
		// Setup secret code checker to enable alphanumeric keypad support
		codeChecker = new SecretCodeChecker();
		codeChecker.addSecretCodeListener(this);
		addNavigateListener(codeChecker);
		
		// Setup tab sequence for simpler manipulation of navigable components
		tabSequence = new TabSequence();
		tabSequence.add(btnSystemInformation);
		tabSequence.add(btnRebuildDatabase);
		tabSequence.add(btnDiskMaintenance);
		tabSequence.add(btnReplicatorMaintenance);
		tabSequence.add(btnLoadSettings);
		tabSequence.add(btnBurnSettings);
		tabSequence.add(btnEraseDisc);
		tabSequence.add(btnCancel);
		
		infoDlgUser = null;
		instance = this;
		
	} // constructor SystemMaintenanceDlg(Frame)
	
	
	/*
	 *  SwingComponent Overrides
	 */
	
	/** {@inheritDoc} */
	@Override
	protected void setDefaultFocus()
	{
		// Set the default focus component
		btnSystemInformation.requestFocus();
	}
	
		
	/*
	 * SecretCodeListener Interface
	 */
	
	/**
	 * Handler for the secretCodeEntered event, used to receive the secret code
	 * entered by the user.
	 */
	@Override
	public void secretCodeEntered(SecretCodeEvent e)
	{
		// Received the secret code
		String pwd = e.getCode();
		// Allow reset of all info
		boolean allowReset = SecretCode.isShortAdminPassword(pwd) || SecretCode.isLongAdminPassword(pwd);
		// The password reset option is offered for every code except the short secret code; the
		// full reset needs a short or long admin password.
		boolean allowResetPassword = !SecretCode.isShortSecreteCode(pwd);
		AdminResetDlg dlg = new AdminResetDlg((Frame)getOwner(), allowReset, allowResetPassword);
		dlg.setVisible(true);
		
		// The admin dialog takes focus while shown, so focus is put back on the first button after
		// it returns.
		setDefaultFocus();
		
	} // secretCodeEntered(SecretCodeEvent)

	
	/*
	 * TRKeyListener Interface
	 */
	
	/**
	 * Handler for the keyPressed event, used to handle key-input.
	 */
	@Override
	public void trKeyPressed(TRKeyEvent ne)
	{
		// Maintain focus tab sequence via the buttons
		if (ne.isSelectKey())
		{
			// Select acts on whichever button has focus; if none does, the key is ignored.
			if (btnSystemInformation.hasFocus())
			{
				// View System Information properties
				String revision = "";
				String channels = "";
				String recorderId = "";
				
				// The revision, channel and recorder fields are passed as empty strings.
				SystemInformationDlg dlg = new SystemInformationDlg((Frame)getOwner(), revision, channels, recorderId);
				dlg.setVisible(true);
			}
			else if (btnRebuildDatabase.hasFocus())
			{
				// Rebuild embedded database
				RebuildManager.getInstance((Frame)getOwner()).rebuildManual();
			}
			else if (btnDiskMaintenance.hasFocus())
			{
				// View disk maintenance options dialog
				DiskMaintenanceDlg dlg = new DiskMaintenanceDlg(owner);
				dlg.setVisible(true);
			}
			else if (btnReplicatorMaintenance.hasFocus())
			{
				// View replicator maintenance options dialog
				ReplicatorMaintenanceDlg dlg = new ReplicatorMaintenanceDlg(owner);
				dlg.setVisible(true);
			}
			else if (btnLoadSettings.hasFocus())
			{
				// Close existing info dialog
				if (infoDlgUser!=null) infoDlgUser.guiCloseDlg();
				// Created before any confirmation so that finished() always has a dialog to close.
				infoDlgUser = new InfoDlgUser(this, false);
				
				// Restart requires warning
				MessageOKCancelDlg dlg = new MessageOKCancelDlg(this);
				dlg.setHeading(Messages.getString("SystemMaintenanceDlg.Load_Settings_from_Disc"));
				dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Restart_required"));
				dlg.setVisible(true);
				// Cancelling the restart warning returns at once, leaving the new infoDlgUser
				// created but never shown.
				if (dlg.isCancel()) return;
				
				// If user pressed ok, then continue and wait for a disk
				dlg = new MessageOKCancelDlg(this);
				dlg.setHeading(Messages.getString("SystemMaintenanceDlg.Load_Settings_from_Disc"));
				dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Please_insert_disc"));
				dlg.setVisible(true);
				
				if (dlg.isOK())
				{
					//
					// Load settings using worker thread
					//
					SwingWorker worker = new SwingWorker(null)
					{
						@Override
						public Object construct()
						{
							// Reset before each run so a failure from an earlier operation does
							// not show as an error now.
							error = false;
							// Keeps the session from timing out during the disc operation; it is
							// turned off again after the try/catch, so it is cleared whether or
							// not the operation failed.
							SessionManager.getInstance().setPreventTimeout(true);
							try
							{
								GenVAuditUtility.logRestoreSettings("admin");
								SystemInfo.getInstance().loadSettings();
							}
							catch (SettingsUpdateException e)
							{
								logger.error("Loading settings from disc failed", e);
								error = true;
							}
							
							SessionManager.getInstance().setPreventTimeout(false);
								
							return null;
						}
						
						@SuppressWarnings("synthetic-access")
						@Override
						public void finished()
						{
							// Remove 'Loading settings' dialog
							infoDlgUser.guiCloseDlg();
							
							if (error)
							{
								// Display error message
								MessageOkDlg dlg = new MessageOkDlg(instance);
								dlg.setHeading(Messages.getString("SystemMaintenanceDlg.Load_Settings_Failed_7"));
								dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Please_ensure_correct_disc_is_in_the_drive"));
								dlg.setVisible(true);
							}
							else
							{
								// Display success message
								MessageOkDlg dlg = new MessageOkDlg(instance);
								dlg.setHeading(Messages.getTitleString("SystemMaintenanceDlg.Settings_Loaded"));
								dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Settings_loaded_successfully"));
								dlg.setVisible(true);
							}
						} // finished()
						
					};
					// The worker is started before the info dialog is shown; finished() closes
					// that dialog, so the show call must come after the start but refer to the
					// same infoDlgUser.
					worker.start();
					
					infoDlgUser.guiShowDlg(Messages.getString("SystemMaintenanceDlg.Loading_Settings_from_Disc"));
					
				} // dlg.isOK()
			}
			else if (btnBurnSettings.hasFocus())
			{
				// Close existing info dialog
				if (infoDlgUser!=null) infoDlgUser.guiCloseDlg();
				infoDlgUser = new InfoDlgUser(this, false);
				
				// Wait for blank disc to be inserted
				MessageOKCancelDlg dlg = new MessageOKCancelDlg(this);
				dlg.setHeading(Messages.getString("SystemMaintenanceDlg.Save_Settings_to_Disc"));
				dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Please_insert_disc"));
				dlg.setVisible(true);
				
				if (dlg.isOK())
				{
					//
					// Save settings using worker thread
					//
					SwingWorker worker = new SwingWorker(null)
					{
						@Override
						public Object construct()
						{
							error = false;
							SessionManager.getInstance().setPreventTimeout(true);
							
							try
							{
								GenVAuditUtility.logBackupSettings("admin");
								MediaInfoProcessObject mediaInfo = SystemInfo.getInstance().getMediaInfo();
								// Burns a CD image when the media reports CD, otherwise treats it
								// as DVD; any other media type also takes the DVD path.
								if ( mediaInfo.isCD() ) {
									SystemInfo.getInstance().burnSettingsCD();
								} else {
									SystemInfo.getInstance().burnSettingsDVD();
								}
							}
							catch (SettingsUpdateException e)
							{
								// Mark failure
								error = true;
								// Logged at debug level here while load and erase failures are
								// logged as errors.
								logger.debug("Saving settings to disc failed", e);
							}
							
							SessionManager.getInstance().setPreventTimeout(false);
							
							return null;
						}
						
						@SuppressWarnings("synthetic-access")
						@Override
						public void finished()
						{
							// Remove 'Saving settings' dialog
							infoDlgUser.guiCloseDlg();
							
							if (error)
							{
								// Display error message
								MessageOkDlg dlg = new MessageOkDlg(instance);
								dlg.setHeading(Messages.getTitleString("SystemMaintenanceDlg.Saving_Settings_Failed_13"));
								dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Please_ensure_blank_disc_is_in_the_drive"));
								dlg.setVisible(true);
							}
							else
							{
								// Display success message
								MessageOkDlg dlg = new MessageOkDlg(instance);
								dlg.setHeading(Messages.getTitleString("SystemMaintenanceDlg.Settings_Saved"));
								dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Settings_saved_successfully"));
								dlg.setVisible(true);
							}
						} // finished()
					};
					worker.start();
					
					infoDlgUser.guiShowDlg(Messages.getString("SystemMaintenanceDlg.Saving_Settings_to_Disc"));
					
				} // dlg.isOK()
			}
			else if (btnEraseDisc.hasFocus())
			{
				// Close existing info dialog
				if (infoDlgUser!=null) infoDlgUser.guiCloseDlg();
				infoDlgUser = new InfoDlgUser(this, false);
				
				// Confirm erasing the disc
				MessageOKCancelDlg dlg = new MessageOKCancelDlg(this);
				dlg.setHeading(Messages.getString("SystemMaintenanceDlg.Erase_Disc"));
				dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Are_you_sure_you_want_to_erase_all_calls_on_the_disc"));
				dlg.setVisible(true);
				if (dlg.isOK())
				{
					//
					// Erase the disc using worker thread
					//
					SwingWorker worker = new SwingWorker(null)
					{
						@Override
						public Object construct()
						{
							error = false;
							SessionManager.getInstance().setPreventTimeout(true);
							
							// Notify system that disc is being erased
							RecorderStatusMgr.setErasingDVD(true);
							try
							{
								MediaInfoProcessObject mediaInfo = SystemInfo.getInstance().getMediaInfo();
								
								// Media types 9 and 6 are erased as DVD, type 2 as CD
								if (mediaInfo.getMediaType()==MediaInfoProcessObject.MT_BD_MINUS_RE || 
										mediaInfo.getMediaType()==MediaInfoProcessObject.MT_DVD_PLUS_RW)
								{
									SystemInfo.getInstance().eraseDVD();
								}
								else if (mediaInfo.getMediaType()==MediaInfoProcessObject.MT_CD_MINUS_RW)
								{
									SystemInfo.getInstance().eraseCD();
								}
								else
								{
									// An unrecognised media type is reported as a failure without
									// attempting any erase.
									error = true;
								}
							}
							catch (SettingsUpdateException e)
							{
								logger.error("Attempt to erase disc failed", e );
								error = true;
							}
							
							RecorderStatusMgr.setErasingDVD(false);
							SessionManager.getInstance().setPreventTimeout(false);
							
							return null;
						}
						
						@SuppressWarnings("synthetic-access")
						@Override
						public void finished()
						{
							// Remove 'erasing disc' dialog
							infoDlgUser.guiCloseDlg();
							
							// Erase reports only failure; on success the progress dialog just
							// closes with no message.
							if (error)
							{
								// Display error message
								MessageOkDlg dlg = new MessageOkDlg(instance);
								dlg.setHeading(Messages.getString("SystemMaintenanceDlg.Erase_disc_failed"));
								dlg.setMessage(Messages.getString("SystemMaintenanceDlg.Please_ensure_rewritable_disc_in_drive"));
								dlg.setVisible(true);
							}
						} // finished()
						
					};
					worker.start();
					
					infoDlgUser.guiShowDlg(Messages.getString("SystemMaintenanceDlg.Erasing_disc"));
					
				} // dlg.isOK()
			}
			else if (btnCancel.hasFocus())
			{
				// Dispose dialog
				codeChecker.dispose();
				dispose();
			}
		}
		else if (ne.isUpKey())
		{
			// Tab upwards
			tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			// Tab downwards
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			// Pressing the menu key on this dialog takes the user back to the previous menu
			codeChecker.dispose();
			dispose();
		} // ne.isMenuKey()
		else if (ne.isAsteriskKey())
		{
			// The asterisk key does nothing on this dialog
		}
		
	} // trKeyPressed(TRKeyEvent)
	
} // class SystemMaintenanceDlg
