/*
 * Carries out administrative actions on the recorder's stored settings and recordings. Erasing all
 * calls and restoring factory defaults run between stopRecorderBeforeSettingsChange, which shuts
 * down the telephony providers and then the recorder, and startRecorderAfterSettingsChange, which
 * starts them again in reverse order. Password reset and model change only read the general
 * settings, modify them and write them back.
 */
package com.talnetix.app.services;

import com.talnetix.app.embeddedui.common.util.FilterReminder;
import com.talnetix.app.embeddedui.search.SearchControl;
import com.talnetix.base.db.SystemDBRebuilder;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.housekeeper.HouseKeeper;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.os.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminService {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.services");

	private void stopRecorderBeforeSettingsChange() {
		TelephonyProviderManager.getInstance().shutdownProviders();
		RecorderStartMgr.getInstance().stopRecorder();
	}

	/**
	 * Returns false and leaves the recorder stopped when the providers fail to start; neither
	 * caller checks the result.
	 */
	private boolean startRecorderAfterSettingsChange() {
		try {
			TelephonyProviderManager.getInstance().initiliseProviders();
		} catch (TelephonyProviderException e) {
			logger.error("Cannot start providers after configuration change", e);
			return false;
		}
		RecorderStartMgr.getInstance().startRecorder();
		return true;
	}
	
	public void resetPasswords() {
		// Read-modify-write of the whole settings object; the change takes effect only through
		// setGeneralSettings.
		GeneralSettings settings = EmbeddedDB.getInstance().getGeneralSettings();
		settings.resetPasswords();
		EmbeddedDB.getInstance().setGeneralSettings(settings);
	}
	
	public void eraseAllCalls() {
		// Order matters: recorder and housekeeper stop before files are removed. Then the database
		// is rebuilt from what remains, status counts are refreshed, and the housekeeper and
		// recorder restart.
		this.stopRecorderBeforeSettingsChange();
		HouseKeeper.getInstance().shutdown();
		if (SearchControl.getInstance() != null)
			SearchControl.getInstance().clearAllResults();
		try {
			SystemInfo.getInstance().removeAllCalls();
			SystemInfo.getInstance().removeEmptyDirectories();
		} catch (SettingsUpdateException sue) {
		}
		// The flag brackets the rebuild; any Throwable is only logged, so the flag is always
		// cleared and the restarts below still run.
		RecorderStatusMgr.setDatabaseRebuilding(true);
		try {
			SystemDBRebuilder.getInstance().rebuild();
		} catch(Throwable t) {
			logger.error("Unexpected", t);
		}
		RecorderStatusMgr.setDatabaseRebuilding(false);
		RecorderStatusMgr.setNumberOfRecordings(RecordingService.getInstance().getCountOfAll());
		RecorderStatusMgr.refreshDiskSpace();
		HouseKeeper.getInstance().initialise();
		this.startRecorderAfterSettingsChange();
	}
	
	public void restoreFactoryDefaults() {
		this.stopRecorderBeforeSettingsChange();
		GeneralSettings settings = EmbeddedDB.getInstance().getGeneralSettings();
		// The model type is saved before the reset and written back afterwards, so it survives
		// factory defaults.
		int modelType = settings.getModelType();
		EmbeddedDB.getInstance().resetToFactoryDefault();
		NetworkService.getInstance().resetToFactoryDefault();
		// Re-read, because the earlier object holds the values from before the reset.
		settings = EmbeddedDB.getInstance().getGeneralSettings();
		settings.setModelType(modelType);
		// The filter reminder date is set fresh rather than taken from the defaults.
		settings.setNextFilterChangeDate(FilterReminder.getNextFilterCleanDate());
		EmbeddedDB.getInstance().setGeneralSettings(settings);
		this.startRecorderAfterSettingsChange();
	}

	public void setModel(int model) {
		GeneralSettings settings = EmbeddedDB.getInstance().getGeneralSettings();
		settings.setModelType(model);
		EmbeddedDB.getInstance().setGeneralSettings(settings);
	}

}
