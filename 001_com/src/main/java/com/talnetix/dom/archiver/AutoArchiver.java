package com.talnetix.dom.archiver;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Auto Archiver
 *
 */
public class AutoArchiver implements ArchiveListener
{
	public static AutoArchiver getInstance()
	{
		return sInstance;
	}
	
	/**
	 * The auto archive gets called every day. The logic to see whether a
	 * archive should get activated is:
	 * 	- Get the time for the next auto archive, this is stored in the database.
     *	- Work out the current date. If the next archive is after todays date, do
     * 	not perform a archive
	 * 	- If today is the same or greater to the next archive date perform a 
     * auto archive. 
	 */
	public void handleTimeout()
	{
		logger.info("Auto Archiver starting ..."); //$NON-NLS-1$
		
		AutoArchiveSettings as = EmbeddedDB.getInstance().getAutoArchiveSettings(); 

		// Get the current settings for the Auto Archive from the DB
		if (logger.isDebugEnabled())
			logger.debug("Auto Archiver is using the following settings: " + as.toString()); //$NON-NLS-1$
		
		// If the auto archive is disabled, cancel the current task
		if (as.isEnableAutoArchive() == false)
		{
			logger.info("Cancelling current automatic archive - disabled."); //$NON-NLS-1$
			return;
		}
		
        // While disabled, a retry task runs every minute until a later run is allowed to proceed.
        if (temporaryDisable)
        {
            logger.info ("Auto Archiver temporary disabled. Will try again soon ..."); //$NON-NLS-1$

            /*
             * If the Normal Archive or Search Based Archive are in progress, then retry in some time
             */
            if (retryTimerTask == null)
            {
                retryTimerTask = new MyTimerTask ();
                timer.scheduleInAMinute (retryTimerTask);
            } 
            return;
        }
        
		// We are here, so we need to run now
		if (retryTimerTask != null)
			retryTimerTask.cancel();
		retryTimerTask = null;		
		success = true;
		failureReason = null;
		
		// With no stored date, the archive is due today.
		if (as.getNextAutoArchive() == null)
			as.setNextAutoArchive(new Date());
		
		Date now = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd"); //$NON-NLS-1$
		String dateNow = dateFormatter.format(now); //$NON-NLS-1$
		String dateNext = dateFormatter.format(as.getNextAutoArchive());
		
		if (logger.isDebugEnabled())
		{
			 logger.debug("Auto Archiver curent date: " + dateNow);  //$NON-NLS-1$
			 logger.debug("Auto Archiver archive date: " + dateNext); //$NON-NLS-1$
		}
		
		// If today is earlier (in days) than then next auto archive. Do nothing.
		if (dateNow.compareTo(dateNext) < 0)
		{
			logger.info("Auto Archiver will not archive today."); //$NON-NLS-1$
			return;
		}
		
		logger.info("Auto Archiver archiving now ..."); //$NON-NLS-1$
		
		if (listener != null)
			listener.autoArchiveStarted();
		
		// At this point a archive is required. ----------------------------------------------------------
		
		ArchiveDeviceType deviceType = ArchiveDeviceType.types[as.getDeviceType()];
		// The listener callbacks update success and failureReason during this call, before they
		// are checked below; a failure the archiver only returns also counts.
		if (!Archiver.getInstance().autoArchive(deviceType, this))
			success = false;
		
		// Archive has finished
		logger.info("Auto Archiver completed archiving"); //$NON-NLS-1$
		
		// Now that a archive has finished, reschedule the next for x days from now
		
		int archiveType = as.getArchivePeriodType();
		// A period type other than days or weeks leaves 0, so the next archive is due again today.
		int daysPeriod = 0;
		int archivePeriod = as.getAutoArchivePeriod();
		
		if (archiveType == ArchivePeriodType.DAYS.getType())
			daysPeriod = archivePeriod;
		if (archiveType == ArchivePeriodType.WEEKS.getType())
			daysPeriod = 7 * archivePeriod;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		// The next date counts from when this run started, not from the old scheduled date.
		calendar.add(Calendar.DATE, daysPeriod);
		
		dateNext = dateFormatter.format(calendar.getTime());
		logger.info("Auto Archiver will archive again on: " + dateNext); //$NON-NLS-1$
		as.setNextAutoArchive(calendar.getTime());

		EmbeddedDB.getInstance().setAutoArchiveSettings(as);
		
		if (success)
		{
			if (listener != null)
				listener.autoArchiveCompleted(moreToArchive);
		}
		else
		{				
			if (failureReason == null)
				failureReason = ""; //$NON-NLS-1$
			
			if (listener != null)
				listener.autoArchiveFailed(StringUtils.printf(Messages.getString("AutoArchiver.%s__nRescheduling_on_%s_8"), failureReason, dateNext)); //$NON-NLS-1$
		}
		
		logger.info("Auto Archiver done."); //$NON-NLS-1$
	}

	/** 
	 * The next time the auto archiver is restarted
	 */
	public Date getTodaysArchiveDate()
	{
		// Set the auto archive date to the end of today.
		Calendar calendar = Calendar.getInstance();
		// Milliseconds are not reset, so the time is 23:59:59 plus the current millisecond.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTime();
	}
	
	/**
	 * Format the date into a string fit for user viewing
	 * @param date
	 * @return a formatted string symbolising the date
	 */
	public String getArchiveDateDescription(Date date)
	{
		String archiveDate = DateTimeFormatter.getPrintableDateTime(date);
		return StringUtils.printf(Messages.getString("AutoArchiver.(Next_archive__Midnight_on_%s_1"), archiveDate);
	}

	public void addAutoArchiveListener(AutoArchiveListener listener)
	{
		this.listener = listener;
	}

	public void setTemporaryDisable(boolean tempDisable)
	{
		temporaryDisable = tempDisable;
	}
	
    public void shutdown()
    {
        if (logger.isDebugEnabled())
            logger.debug("Auto Archiver shutting down."); //$NON-NLS-1$
		timerTask.cancel();
        if (retryTimerTask != null)
            retryTimerTask.cancel();
		retryTimerTask = null;
        timer.cancel();
    }

	/*
	 * ArchiveListener interface implementation
	 * 
	 */
	@Override
	public void archiveCancelled()
	{
		// Not implemented
	}
	
	@Override
	public void archiveCompleted(boolean moreToArchive)
	{
		if (logger.isDebugEnabled())
			logger.debug("Auto Archive Completed");
		this.moreToArchive = moreToArchive;
		success = true;
		if (listener != null)
			listener.autoArchiveCompleted(moreToArchive);
	}
	
	@Override
	public void archiveFailed(String error)
	{
		logger.error("Auto Archive Failed! " + error);
		success = false;
		failureReason = error;
		if (listener != null)
			listener.autoArchiveFailed(error);
	}
	
	@Override
	public void error(String error)
	{
		// Do nothing
	}
	
	@Override
	public void insertCD(String cdLabel, int cdNumber)
	{
		logger.warn("Auto Archive needs additional disc space to complete");
		// Auto archive cannot wait for a disc change, so it cancels and reports the label as the
		// failure.
		Archiver.getInstance().cancel();
		failureReason = cdLabel;
		success = false;
		if (listener != null)
			listener.autoArchiveFailed(cdLabel);
	}
	
	@Override
	public void updateProgress(String percentage)
	{
		if (listener != null)
			listener.autoArchiveStatus(percentage);
	}
	
	private class MyTimer extends SafeTimer
	{
		// ----------------------------
		// Construction and Destruction
		// ----------------------------
		public MyTimer()
		{
			super(true, "Auto Archiver Timer");
		}
		
		public void scheduleEndOfDay(SafeTimerTask task)
		{
	        Calendar calendar = Calendar.getInstance();
	        calendar.set(Calendar.HOUR_OF_DAY, 23);
	        calendar.set(Calendar.MINUTE, 59);
	        calendar.set(Calendar.SECOND, 59);
	        
			// Fires daily near the end of each day, starting at today's 23:59:59.
			scheduleAtFixedRate(task, calendar.getTime(), 1000 * 60 * 60 * 24);
		}

		public void scheduleInAMinute(SafeTimerTask task)
		{
			Date time = new Date();
			long msecs = time.getTime();
			
			// The first retry is after 30 seconds, then every minute at the fixed rate.
			msecs += 1000 * 30;
			time.setTime(msecs);
			scheduleAtFixedRate(task, time, 1000 * 60);
		}
	}
	
	private class MyTimerTask extends SafeTimerTask
	{
		// ----------------------------
		// Construction and Destruction
		// ----------------------------
		public MyTimerTask()
		{
			super("Auto Archiver Timer Task");
		}
		
		// -----------------------------
		// SafeTimerTask Method Override
		// -----------------------------
		@Override
		public void run()
		{
			// Catches everything so one failed run does not stop the timer.
			try
			{
				AutoArchiver.this.handleTimeout();
			} 			 
			catch (Throwable t)
			{
				logger.error("Unexpected problem ", t); //$NON-NLS-1$
			}
		}

		@Override
		public void timeChanged()
		{
	        Calendar calendar = Calendar.getInstance();
	        calendar.set(Calendar.HOUR_OF_DAY, 23);
	        calendar.set(Calendar.MINUTE, 59);
	        calendar.set(Calendar.SECOND, 59);
	        
			// After a clock change the task is moved back to the end of the current day.
			setTime(calendar.getTime());
			super.timeChanged();
		}
	}

	// --------------------
	// Private Declarations
	// --------------------
	
	private AutoArchiver()
	{
		timer = new MyTimer();
		timer.scheduleEndOfDay(timerTask);
		retryTimerTask = null;
	}
	
	private boolean moreToArchive;
	private boolean success;
	private String failureReason;
	private boolean temporaryDisable;
	
	private MyTimer timer;
	private MyTimerTask timerTask = new MyTimerTask();
	private MyTimerTask retryTimerTask;
	private AutoArchiveListener listener;

	/**
	 * Created eagerly on class load, which starts the daily timer.
	 */
	private static AutoArchiver sInstance = new AutoArchiver();
	private static Logger logger = LoggerFactory.getLogger ("com.talnetix.dom.archiver"); //$NON-NLS-1$
}
