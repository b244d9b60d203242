/*
 * Starts the recorder server process and then parks the main thread until the JVM shuts down. It
 * configures logging, builds the application and rebuilds the system database if the last shutdown
 * was dirty. It then starts the recorder and the local playback client. A separate thread runs a
 * command line against the application, and a shutdown hook stops the application and notifies the
 * lock that main waits on.
 */
package com.talnetix.app.server;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.db.SystemDBRebuilder;
import com.talnetix.dom.player.LocalPlaybackClient;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.util.CmdLine;

import java.io.IOException;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRLanServer {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.server");

	public static void main(String[] args) {
		PropertyConfigurator.configure("log4j.properties");
		// Startup is flagged before the application is built and cleared only after any rebuild,
		// so status readers see startup for the whole span.
		RecorderStatusMgr.setStartupInProgress(true);
		RecorderStatusMgr.setServerVersion(true);
		logger.debug("MAIN - initialising the recorder ...");
		try {
			// First getInstance builds the application; a failed start ends the process (there is no
			// instance to shut down, and getInstance would build it again).
			RecorderApp.getInstance();
		} catch(Throwable t) {
			logger.error("Exception during startup: ", t);
			System.exit(1);
		}
		if (RecorderApp.getInstance().isDirtyShutdown()) {
			logger.debug("MAIN - initiating DB rebuild after dirty shutdown...");
			// The rebuilding flag brackets the rebuild. Because any Throwable is caught, the flag
			// is always cleared and the counts are refreshed even after a failed rebuild.
			RecorderStatusMgr.setDatabaseRebuilding(true);
			try {
				SystemDBRebuilder.getInstance().rebuild();
			} catch(Throwable t) {
				logger.error("Unexpected", t);
			}
			RecorderStatusMgr.setDatabaseRebuilding(false);
			RecorderStatusMgr.setNumberOfRecordings(RecordingService.getInstance().getCountOfAll());
			RecorderStatusMgr.refreshDiskSpace();
		}
		RecorderStatusMgr.setStartupInProgress(false);
		logger.debug("MAIN - starting the recorder ...");
		RecorderStartMgr.getInstance().startRecorder();
		// The returned instance is unused; the call is made only for what getInstance does on
		// first use.
		LocalPlaybackClient.getInstance();
		logger.debug("MAIN - starting the command line ...");
		// Runs on its own thread so main can go on to install the hook and wait. An IOException
		// from CmdLine ends only this thread.
		Thread cmdLineThread = new Thread() {
			@Override
			public void run() {
				try {
					new CmdLine(RecorderApp.getInstance());
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};
		cmdLineThread.start();

		logger.debug("MAIN - installing JVM shutdown trap ...");
		// Lock shared by main and the hook; it is captured by the anonymous class, so it stays
		// effectively final.
		Object end = new Object();
		// The hook shuts the recorder down cleanly (unless shutdown() already did) and wakes main.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				RecorderApp.getInstance().shutdown(false, false);
				synchronized (end) {
					end.notify();
				}
			}
		});

		synchronized (end) {
			try {
				logger.debug("MAIN - waiting for shutdown trap ...");
				// Main blocks here until the hook calls notify; an interrupt also ends the wait
				// and lets main finish.
				end.wait();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		logger.debug("MAIN - completed.");
	}
}
