/*
 * Keeps the main frame's status bar in line with the current user's profiles. It refreshes every
 * two seconds from a timer, and also whenever the connection manager reports a connection made or
 * failed. Both paths go through updateStatusBar, which synchronizes on this controller so a timer
 * refresh and a connection callback never set the statuses at the same time.
 */
package com.talnetix.app.supervisor;

import com.talnetix.app.remote.connection.ConnectionListener;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import org.apache.log4j.Logger;

public class StatusBarController 
	implements ConnectionListener {

	private static Logger logger =  Logger.getLogger("com.talnetix.app.supervisor");

	private ApplicationFrame mainFrame;

	private SafeTimer		statusBarTimer;
	private SafeTimerTask	statusBarWorker;


	public StatusBarController(ApplicationFrame mainFrame) {

		this.mainFrame = mainFrame;

		this.statusBarTimer = new SafeTimer(false, "Status Bar Worker");

		this.statusBarWorker = new SafeTimerTask("Status Bar Worker Task") {

			@Override
			public void run() {
				StatusBarController.this.updateStatusBar();
			}

		};

		// Poll for status updates every 2.0 sec from start
		this.statusBarTimer.schedule(this.statusBarWorker, 0L, 2000L);

		// Register for connection updates
		ConnectionManager.getInstance().addConnectionListener(this);

	}


	/**
	 * Stops the polling timer when the controller is garbage collected. Until then, the timer
	 * keeps calling updateStatusBar.
	 */
	@Override
	protected void finalize() throws Throwable {

		this.statusBarTimer.cancel();

	}


	public void updateStatusBar() {

		synchronized(this) {

			// The refresh is skipped while the frame returns no status bar. The next timer tick or
			// connection event tries again.
			if( this.mainFrame.getStatusBar() != null ) {

				TRProfile trProfiles[] = CurrentUser.getCurrentUser().getTRProfiles();
				this.mainFrame.getStatusBar().setStatus(trProfiles);

			}

		}

	}




	@Override
	public void handleConnectionMade(TRProfile profile) {

		logger.debug("StatusBarController: Connection made for " + profile.getDescription());

		this.updateStatusBar();

	}


	@Override
	public void handleConnectionFailed(TRProfile profile) {

		logger.debug("StatusBarController: Connection failed for " + profile.getDescription());

		this.updateStatusBar();

	}







}	// end class StatusBarController
