package com.talnetix.app.embeddedui;

import com.talnetix.app.RecorderApp;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SessionState;
import com.talnetix.app.embeddedui.common.SessionTimer;
import com.talnetix.app.embeddedui.common.SwDlgMgr;
import com.talnetix.app.embeddedui.common.dlg.InfoDlgUser;
import com.talnetix.app.embeddedui.common.event.SessionTimeoutEvent;
import com.talnetix.app.embeddedui.common.event.SessionTimeoutListener;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.security.PasswordChecker;
import com.talnetix.app.embeddedui.common.util.ArchiveReminder;
import com.talnetix.app.embeddedui.common.util.FilterReminder;
import com.talnetix.app.embeddedui.common.util.RebuildManager;
import com.talnetix.app.embeddedui.common.util.RecordingStatusReminder;
import com.talnetix.app.embeddedui.log.LogControl;
import com.talnetix.app.embeddedui.option.OptionControl;
import com.talnetix.app.embeddedui.search.SearchControl;
import com.talnetix.base.settings.LanguageType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.archiver.AutoArchiveListener;
import com.talnetix.dom.archiver.AutoArchiver;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.Beep;

import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main control controls the login, session and locking functionality and
 * then forwards all unhandled events to either the log, search or option control.
 *
 */
public class TRLanEmbeddedControl
	implements TRKeyListener, SessionTimeoutListener,
              	AutoArchiveListener, StatusEventListener {

	/** Controls */
	private LogControl logControl;
	private OptionControl optionControl;
	private SearchControl searchControl;
	private SystemInfoViewTimerTask infoViewTimer;
	private TelephonyProviderWarningTimerTask tpWarningTask;
	private ArchiveReminder archiveReminder;
	private FilterReminder filterReminder;
	
	private RecordingStatusReminder recordingStatusReminder;

	/** View */
	private TRLanEmbeddedClient view;

	private InfoDlgUser infoDlgUser;
	private InfoDlgUser tpDlgUser;

	/** Keeps track if we are beeping */
	private boolean amBeeping= false;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui");

	/**
	 * Creates a new instance of TRLanEmbeddedControl.
	 */
	public TRLanEmbeddedControl(TRLanEmbeddedClient frame) {
		view = frame;

		logger.debug( "Initialise main control." );

		// wait a short while
		try {
			Thread.sleep( 20 );
		}
		catch( InterruptedException ie ) {
		}

		// get the user's language from the settings
		LanguageType lt = EmbeddedDB.getInstance().getGeneralSettings().whatLanguage();
		LanguageBundle.getInstance().setLanguage( lt.toString() );

		// The sub-controls are built only after the language is set, so they pick up the user's
		// language; languageChanged rebuilds them for the same reason.
		optionControl = new OptionControl( this );
		searchControl = new SearchControl( this );
		logControl = new LogControl( this );

		infoDlgUser = null;
		tpDlgUser = null;

		// Registering here means a timeout will lock the views even before any key has been
		// pressed.
		SessionState.getInstance().addSessionTimeoutListener( this );

		// make sure the session timer exists
		SessionTimer.getInstance();
		
		AutoArchiver.getInstance().addAutoArchiveListener( this );
		archiveReminder = new ArchiveReminder( view );
		
		recordingStatusReminder = new RecordingStatusReminder( view );
    
		// Only model types 0, 1, 3, 7, 8 and 9 get a filter reminder; for any other model
		// filterReminder stays null.
		int model = EmbeddedDB.getInstance().getGeneralSettings().getModelType();
		if( model == 0 ||
			model == 1 || model == 3 || 
			model == 7 || model == 8 ||
			model == 9 ) {
			filterReminder = new FilterReminder( view );
		}

		// listens for events from the telephony providers.
		List providerList = TelephonyProviderManager.getInstance().getProviders();
		Iterator providerIter = providerList.iterator();
		while( providerIter.hasNext() ) {
			// The raw list is cast element by element, so any entry that is not a
			// TelephonyProvider throws ClassCastException and stops the constructor.
			TelephonyProvider tp = (TelephonyProvider)providerIter.next();
			tp.addStatusEventListener( this );
		}
	}

	/**
	 * Called when the language has been changed. Recreates the controls so
	 * they are built for the new language.
	 */
	public void languageChanged() {
		optionControl = new OptionControl( this );
		searchControl = new SearchControl( this );
		logControl = new LogControl( this );
	}

	/**
	 * handle the key press from the hardware keyboard.
	 */
	public void trKeyPressed(TRKeyEvent trke) {
		Beep.beep();
		// Every key press, including the one that wakes a locked session, restarts the session
		// timeout.
		SessionManager.getInstance().resetTimer();



		// if they are logged out then the password needs to be reentered before
		// the key event is handled
		if( SessionManager.getInstance().isSessionTimedOut() ) {
			boolean ok;
			// The password prompt is parented to the topmost open dialog, if there is one, so it
			// shows above that dialog instead of behind it.
			if( SwDlgMgr.getInstance().getOpenDialogCount() == 0 ) {
				ok = PasswordChecker.requestPassword( view );
			}
			else {
				ok = PasswordChecker.requestPassword( SwDlgMgr.getInstance().getTopDlg() );
			}
			if( ok ) {
				// A standard user may not stay on the option screen after logging back in, so the
				// view falls back to the log screen.
				if( SessionState.getInstance().isStandardUser() ) {
					if( view.isOptionView() ) {
						view.showLogView();
						logControl.handleEnterScreen();
					}
				}
			}

			// make sure the dialog has the required focus
			if( SwDlgMgr.getInstance().getOpenDialogCount() == 0 ) {
				view.setDefaultFocus();
			}
			// The key that woke the session is used up by the login and is never passed to a
			// screen.
			return;
		}

		// menu key handling works across all screens
		if( trke.isMenuKey() ) {
			// The current screen is told it is being left before showNext switches it. After the
			// switch only log and option screens get handleEnterScreen; the search screen does
			// not.
			if( view.isLogView() ) {
				logControl.handleLeaveScreen();
			}
			else if( view.isSearchView() ) {
				searchControl.handleLeaveScreen();
			}
			else if( view.isOptionView() ) {
				optionControl.handleLeaveScreen();
			}
			view.showNext();
			if( view.isLogView() ) {
				logControl.handleEnterScreen();
			}
			else if( view.isOptionView() ) {
				optionControl.handleEnterScreen();
			}

		}
		else {
			if( view.isLogView() ) {
				logControl.handleTRKeyPress(trke);
			}
			else if( view.isSearchView() ) {
				searchControl.handleTRKeyPress(trke);
			}
			else if( view.isOptionView() ) {
				optionControl.handleTRKeyPress(trke);
			}
		}
	}

	/**
	 * Called when the session times out; closes the dialogs and locks the views.
	 */
	public void sessionTimedout(SessionTimeoutEvent ste) {
		// Focus is restored later only if more than one dialog was open before the dialog manager
		// handled the timeout.
		boolean setFocus = SwDlgMgr.getInstance().getOpenDialogCount() > 1;

		SwDlgMgr.getInstance().sessionTimout();

		// if we are on the option screen move on to the next view.
		if( SwDlgMgr.getInstance().getOpenDialogCount() == 0 ) {
			if( view.isOptionView() ) {
				optionControl.handleLeaveScreen();
				view.showNext();
				// showNext moves focus to the next view, so no separate focus reset is needed.
				setFocus = false;
			}
		}

		view.lockViews( true );
		logControl.handleLocked();

		// make sure the dialog manager has the required focus
		if( setFocus && SwDlgMgr.getInstance().getOpenDialogCount() == 0 ) {
			view.setDefaultFocus();
		}
	}

	/**
	 * Called when the session becomes active again; unlocks the views.
	 */
	public void sessionActive(SessionTimeoutEvent ste) {
		view.lockViews( false );
	}

	/**
	 * Returns the internal frame
	 * 
	 * @return JFrame the main frame of the client
	 */
	public JFrame getFrame() {
		return view;
	}

	/**
	 * Returns the log control.
	 * 
	 * @return LogControl
	 */
	public LogControl getLogControl() {
		return logControl;
	}

	/**
	 * Returns the search control.
	 * 
	 * @return SearchControl
	 */
	public SearchControl getSearchControl() {
		return searchControl;
	}

	/**
	 * Returns the option control
	 * 
	 * @return OptionControl
	 */
	public OptionControl getOptionControl() {
		return optionControl;
	}


	public void startSystemInfoViewTimer() {

		// Any pending task is cancelled so that repeated calls never run the start-up sequence
		// twice.
		if( infoViewTimer != null ) {
			infoViewTimer.cancel();
		}
		infoViewTimer = new SystemInfoViewTimerTask();
		infoViewTimer.setGUITask( true );
		infoViewTimer.setTimer( SessionTimer.getInstance() );
		SessionTimer.getInstance().schedule( infoViewTimer, SystemInfoViewTimerTask.PERIOD );
	}

	// used at start up to show the log view, lock the views and start the
	// recorder (or rebuild after a dirty shutdown).
	class SystemInfoViewTimerTask extends SafeTimerTask {

		// 5 seconds
		public final static int PERIOD = 5000;

		/**
		 * Constructor.
		 */
		public SystemInfoViewTimerTask() {
			super( "SystemInfoViewTimerTask" );
		}

		public void run() {
			try {
				// The task cancels itself first so that it runs only once, even though it is
				// scheduled on the shared session timer.
				cancel();
				view.showLogView();
				logControl.handleEnterScreen();
				view.lockViews( true );
				// After a dirty shutdown the recorder is not started here; the automatic rebuild
				// takes its place.
				if( RecorderApp.getInstance().isDirtyShutdown() ) {
					RebuildManager.getInstance( view ).rebuildAuto();
				}
				else {
					// start the recorder
					RecorderStartMgr.getInstance().startRecorder();
				}
				// The start-up flag is cleared even when a rebuild is started, not only after a
				// normal recorder start.
				RecorderStatusMgr.setStartupInProgress( false );

				// suggest a garbage collection run
				System.gc();
			}
			catch( Exception ex ) {
				logger.error( "Unexpected Exception", ex );
			}
		}
	}


	// stops the beeping and closes the telephony provider warning dialog.
	class TelephonyProviderWarningTimerTask extends SafeTimerTask {

		/**
		 * Constructor.
		 */
		public TelephonyProviderWarningTimerTask() {
			super( "TelephonyProviderWarningTimerTask" );
		}


		public void run() {

			// stop beepping
			if( amBeeping ) {
				amBeeping = false;
			}

			// close dialog and null ref
			if( tpDlgUser.isInProgress() ) {
				tpDlgUser.closeDlg();
			}
			// Clearing the field marks that no warning task is pending any more.
			tpWarningTask = null;
		}
	}


	public void autoArchiveStarted() {
		// An open password box is closed so the archive dialog is not left hidden behind it.
		if( PasswordChecker.isBoxOpen() ) {
			PasswordChecker.closeBox();
		}
		// Any earlier archive dialog is closed so only one is shown at a time.
		if( infoDlgUser != null ) {
			infoDlgUser.guiCloseDlg();
		}
		// show dialog.
		infoDlgUser = new InfoDlgUser( getFrame(), false );
		infoDlgUser.setShowOKButton( false );
		infoDlgUser.showDlg(
						Messages.getTitleString( "TRLanEmbeddedControl.Auto_Archive_6" ),
						Messages.getString( "TRLanEmbeddedControl.Auto_Archive_in_Progress_7" ) );
	}

	public void autoArchiveCompleted(boolean moreToArchive) {
		
		if( PasswordChecker.isBoxOpen() ) {
			PasswordChecker.closeBox();
		}
    
		String line = Messages.getString( "TRLanEmbeddedControl._n(However_not_all_calls_would_fit_on_the_CD)_9" );
		String message = Messages.getString( "TRLanEmbeddedControl.Archive_was_successful_9" );
		if( moreToArchive ) {
			message += line;
		}
    
		
		// show dialog.
		infoDlgUser.guiCompleteDlg(
						 Messages.getString("TRLanEmbeddedControl.Auto_Archive_Complete_8"),
						 message );
	}

	public void autoArchiveStatus(String status) {
		// infoDlgUser is set by autoArchiveStarted, so status updates must come after the start
		// event.
		infoDlgUser.updateStatus( status );
	}

	public void autoArchiveFailed(String reason) {
		
		if( PasswordChecker.isBoxOpen() ) {
			PasswordChecker.closeBox();
		}
		infoDlgUser.guiCompleteDlg(
						Messages.getString( "TRLanEmbeddedControl.Auto_Archive_Failed_10" ),
						Messages.getString( "TRLanEmbeddedControl.Failed" ) + reason );		
	}

	public void handleChannelFailure( int channel ) {
	}

	public void handleChannelRecovery( int channel ) {
	}

	public void handleProviderFailure(TelephonyProvider provider, String description) {
	}

	public void handleProviderRecovery(TelephonyProvider tp) {
	}
}
