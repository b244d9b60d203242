package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.dlg.CleanFilterDlg;
import com.talnetix.app.embeddedui.common.security.PasswordChecker;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer task that, on some models, shows a clean-filter dialog once the stored next filter change
 * date has passed, then stores a new date.
 */
public class FilterReminder extends SafeTimerTask {
	private static Logger		logger					= LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.util");
	private SwFrame frame;
	private boolean					boxDisplayed;
	private SafeTimer  timer;
	
	// The number of months we have until we need to clean the filter
	public static final int MONTHS_BETWEEN_FILTER_CLEANS = 6;
	
	/**
	 * Date six months from now at 00:00:01 local time; for example, called during 15 Mar it gives
	 * 15 Sep 00:00:01.
	 */
	public static Date getNextFilterCleanDate() {
		Calendar calendar = Calendar.getInstance();
		
		// Roll the date forward and set the hour, minute, and second to 0:0:1.
		calendar.add(Calendar.MONTH, MONTHS_BETWEEN_FILTER_CLEANS);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 1);
		
		return calendar.getTime();
	}
	
	public FilterReminder(SwFrame frame) {
		super("FilterReminder");
		setGUITask(true);
		this.frame = frame;
		boxDisplayed = false;

		timer = new SafeTimer(true, "FilterReminderTimer");
		// First check one minute after construction, then every minute.
		timer.schedule(this, 60000L, 60000L);
		setTimer(timer);
	}
	
	private void doFilterReminderCheck() {				
		// Get next clean date
		Date filterCleanDate = EmbeddedDB.getInstance().getGeneralSettings().getNextFilterChangeDate();
		
		// Strictly earlier than now; a null stored date throws here and is logged by run.
		boolean timeToCleanFilter = (filterCleanDate.getTime() < new Date().getTime());

		if (timeToCleanFilter) {
			// Broadcast that we are about to display the dialog
			NotificationUtility.broadcast(NotificationDB.FILTER_REMINDER);
			
			boxDisplayed = true;
			CleanFilterDlg dlg = new CleanFilterDlg(frame);  
			dlg.setVisible(true);
			dlg.dispose();
			// The new date is computed and saved only after the dialog is dismissed, so it counts
			// from dismissal time.
			boxDisplayed = false;
			
			// Set the next clean date and save the settings
			GeneralSettings settings = EmbeddedDB.getInstance().getGeneralSettings();
			filterCleanDate = FilterReminder.getNextFilterCleanDate();
			settings.setNextFilterChangeDate(filterCleanDate);
			EmbeddedDB.getInstance().setGeneralSettings(settings);
			logger.info("Setting next filter change date to " + DateFormat.getDateTimeInstance().format(filterCleanDate));
		}
	}
	
	public void run() {
		try {
			// don't do anything if box starting up
			if (RecorderStatusMgr.isStartupInProgress()) {
				return;
			}
			
			if (boxDisplayed) {
				// dont stack dialogs
				return;
			}
			
			// only remind while nobody is logged in
			if (!SessionManager.getInstance().isSessionTimedOut()) {
				return;
			}
			
			// if we are archiving, dont display a reminder
			if (RecorderStatusMgr.isArchiving()) {
				return;
			}

			// is the box open/close in process?
			if (PasswordChecker.isBoxOpen())	{
				// we dont allow logging in/out while in the process of open/close
				return;
			}
			
			// only some models get the filter change dialog
			int model = EmbeddedDB.getInstance().getGeneralSettings().getModelType();
			// Models not listed fall through with no reminder at all.
			switch (model){
			case 0:
			case 1:
			case 3:
			case 7:
			case 8:
			case 9:
				doFilterReminderCheck();
				break;
			}	

		} catch (Exception e) {
			logger.error("Unexpected Exception", e);
		}
	}
}
