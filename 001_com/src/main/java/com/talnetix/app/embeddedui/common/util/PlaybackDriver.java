/*
 * Draws a text progress bar for local call playback in a JLabel. A GUI timer task calls tick at a
 * fixed rate. tick polls the playback client's state, syncs the mode flags, and calls
 * updateProgress. updateProgress moves progressCounter toward the client's current time, one step
 * per call, and redraws the bar with markers for fast forward, rewind or pause. The transport
 * methods set the same flags and needRefresh and redraw at once. startPlayback must supply a
 * client before anything is drawn. Monitoring mode shows a text message instead and is cleared by
 * tick when local monitoring stops.
 */
package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.common.property.Messages;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.player.LocalPlaybackClient;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaybackDriver extends AbstractAction {
	private static final long serialVersionUID = -7769088281614004599L;
	private static Logger	logger	= LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.util");

	boolean					running			= false;
	boolean					monitoring		= false;
	boolean					rewinding		= false;
	boolean 				fastforwarding 	= false;
	boolean					fastFastForwarding = false;
	boolean					needRefresh		= false;
	boolean					paused			= false;

	// progress bar var
	private LocalPlaybackClient			playbackClient;
	private JLabel 					progressBar;
	private long  					callGap;
	private long 					totalCallTime;
	/**
	 * The number of time steps the call length is divided into.
	 */
	private static final int 		PROGRESS_BAR_COUNT		= 23;
	private static final String		INITIAL_TEXT	 		= "|-----------------------|";
	private static final String		STICKY_TEXT				= "#-----------------------#";
	/**
	 * The progressLabel field is never read or written here.
	 */
	private StringBuffer			progressLabel;
	private int						progressCounter;
	private boolean					stickyPlay				= false;

	private SafeTimer timer;
	
	public PlaybackDriver(JLabel label) {
		progressBar = label;
		
		// periodic GUI task that refreshes the progress bar
		SafeTimerTask task = new SafeTimerTask("PlaybackDriverTask") {
			public void run() {
				PlaybackDriver.this.tick();
			}
		};
		task.setGUITask(true);
		timer = new SafeTimer(true, "PlaybackDriver");
		task.setTimer(timer);
		// The first tick comes after 200*100 = 20000 and then every 200.
		timer.scheduleAtFixedRate(task, 200L*100L, 200L);
	}

	public void startPlayback(LocalPlaybackClient ps) {
		rewinding = false;
		paused = false;
		fastforwarding = false;
		fastFastForwarding = false;
		needRefresh		= true;

		playbackClient = ps;
		// A call of 22400 ms gives a total of 23000 and a callGap of 23000/23 = 1000, so each bar
		// step covers 1000 ms.
		totalCallTime = playbackClient.getLengthMs()+600;
		callGap = totalCallTime/PROGRESS_BAR_COUNT;
		progressBar.setText(INITIAL_TEXT);
		running = true;
		// The counter starts at 1 so the marker sits just inside the opening end character at
		// index 0.
		progressCounter = 1 ;
		playbackClient.play();
	}

	public void setMonitoring(boolean monitor) {
		monitoring = monitor;
		if (monitor) {
			progressBar.setText(Messages.getString("PlaybackDriver.MONITOR_5")); //$NON-NLS-1$
		} else {
			progressBar.setText("");
		}
	}

	public void setStickyPlay(boolean stickyPlay) {
		this.stickyPlay = stickyPlay;
	}

	public void play() {
		fastforwarding = false;
		fastFastForwarding = false;
		rewinding = false;
		needRefresh		= true;
		paused = false;
		running = true;
		updateProgress();
	}

	public void setRewind() {
		rewinding = true;
		fastforwarding = false;
		fastFastForwarding = false;
		needRefresh		= true;
		running = true;
		paused = false;
		updateProgress();
	}

	public void setFastForward() {
		fastforwarding = true;
		rewinding = false;
		running = true;
		needRefresh		= true;
		fastFastForwarding = false;
		paused = false;
		updateProgress();
	}
	
	public void setFastFastForward() {
		fastforwarding = true;
		running = true;
		fastFastForwarding = true;
		rewinding = false;
		needRefresh		= true;
		paused = false;
		updateProgress();
	}

	public void stopPlayback() {
		progressBar.setText("");
		if (playbackClient != null) {
			playbackClient.stop();
		}
		running = false;
		fastforwarding = false;
		fastFastForwarding = false;
		rewinding = false;
	}

	public void pause() {
		paused = true;
		running = false;
		needRefresh		= true;
		fastforwarding = false;
		fastFastForwarding = false;
		rewinding = false;
		updateProgress();
	}


	public void updateProgress() {
		if (playbackClient == null ) {
			return;
		}
		long currentTime	 = playbackClient.getCurrentRelativeTime();

		// The counter moves at most one step per call in each direction, so a jump in time catches
		// up over several ticks. For example, with callGap 1000 and a time of 3500, a counter of 1
		// becomes 2, then 3, then 4 on three calls. With a time of 1500, a counter of 4 drops to
		// 3.
		if (currentTime > (progressCounter * callGap)) {
			progressCounter++;
			needRefresh		= true;
		}

		if (progressCounter >= 1 && currentTime < ((progressCounter - 1) * callGap)) {
			progressCounter--;
			needRefresh		= true;
		}

		if (needRefresh) {
			needRefresh		= false;
			// Each redraw starts from a fresh copy of the template, which erases earlier markers.
			// Sticky play uses '#' end characters instead of '|'.
			char [] progress = stickyPlay ? STICKY_TEXT.toCharArray() : INITIAL_TEXT.toCharArray();

			progress[progressCounter] = '>';

			// The bounds checks keep the extra '>' markers below index PROGRESS_BAR_COUNT.
			if (fastforwarding && progressCounter < PROGRESS_BAR_COUNT-1) {
				progress[progressCounter + 1] = '>';
			}

			if (fastFastForwarding && progressCounter < PROGRESS_BAR_COUNT-2) {
				progress[progressCounter + 2] = '>';
			}

			
			// Rewind and pause are applied last, so they overwrite any '>' drawn at the counter
			// position.
			if (rewinding) {
				if (progressCounter > 1) {
					progress[progressCounter - 1] = '<';
				}
				progress[progressCounter] = '<';
			}
			if (paused) {
				progress[progressCounter] = '|';
				if (progressCounter < PROGRESS_BAR_COUNT - 1) {
					progress[progressCounter + 1] = '|';
				}
			}

			progressBar.setText(String.valueOf(progress));
		}
	}

	/**
	 * Branches are tried in order and the first state that matches wins. The monitoring check runs
	 * even when playback is not running.
	 */
	public void tick() {
		try {
			if (monitoring) {
				if (!MonitorClientManager.getInstance().isLocalMonitoringActive()) {
					setMonitoring(false);
				}
			}
			if (!running) {
				return;
			}

			if (playbackClient != null && playbackClient.isPlaying()) {
				rewinding = false;
				fastforwarding = false;
				updateProgress();
			}
			else if (playbackClient != null && playbackClient.isStop()) {
				running			= false;
				rewinding		= false;
				fastforwarding	= false;
				progressBar.setText("");
			}
			else if (playbackClient != null && playbackClient.isRewinding()) {
				rewinding = true;
				fastforwarding = false;
				updateProgress();
			}
			else if (playbackClient != null && playbackClient.isFastForwarding()) {
				rewinding		= false;
				fastforwarding	= true;
				updateProgress();
			}
			else if (playbackClient != null && playbackClient.isFastFastForwarding()) {
				rewinding		= false;
				fastFastForwarding = true;
				updateProgress();
			}
			
		} catch (Exception e) {
			logger.error("Unexpected Exception", e);
		}
	}

	/**
	 * Any action event runs the same poll as the timer.
	 */
	public void actionPerformed(ActionEvent e) {
		tick();
	}
}
