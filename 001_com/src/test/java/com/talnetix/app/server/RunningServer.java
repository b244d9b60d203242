package com.talnetix.app.server;

import org.apache.log4j.PropertyConfigurator;

import com.talnetix.app.RecorderApp;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;

/**
 * Starts the recorder server once in the test JVM, in the working directory, the way
 * TRLanServer.main does (without its console and its wait for the shutdown hook).
 */
public final class RunningServer {

	private static RecorderApp app;

	private RunningServer() {
	}

	public static synchronized RecorderApp get() {
		if (app == null) {
			PropertyConfigurator.configure("log4j.properties");
			RecorderStatusMgr.setStartupInProgress(true);
			RecorderStatusMgr.setServerVersion(true);
			app = RecorderApp.getInstance();
			RecorderStatusMgr.setStartupInProgress(false);
			RecorderStartMgr.getInstance().startRecorder();
		}
		return app;
	}

	/** The RMI address and port base the server was bound to. */
	public static RemoteManagerSettings rmi() {
		get();
		return EmbeddedDB.getInstance().getRemoteManagerSettings();
	}
}
