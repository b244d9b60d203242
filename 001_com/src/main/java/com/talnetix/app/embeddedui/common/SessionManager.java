/*
 * Runs the single idle-session timeout: resetTimer cancels any pending SessionTimeoutTask and,
 * when session settings say sessions expire, schedules a new one on the shared SessionTimer after
 * the configured idle timeout. When the task fires it calls timeOut, which re-arms the timer while
 * the database is rebuilding, local playback, local monitoring or archiving is active, or
 * preventTimeout is set; otherwise it marks SessionState as timed out, which notifies its
 * listeners. A settings observer reloads the session settings and re-arms the timer whenever they
 * change, and clearTimeout starts a fresh session.
 */
package com.talnetix.app.embeddedui.common;

import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.player.PlaybackClientManager;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeTimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionManager  {

  /** Class logger */
  private static Logger logger  = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common");

  /**
   * Created lazily by getInstance on first use; the constructor reads settings, arms the first
   * timer and registers for settings changes.
   */
  private static SessionManager instance;

  private SessionState state = SessionState.getInstance();
  private SessionTimer timer = SessionTimer.getInstance();
  private SessionSettings sessionSettings;
  private SettingsObserver settingsObserver;
  /**
   * Holds the one pending task, or null when sessions do not expire; resetTimer cancels it before
   * replacing it, so at most one task per manager is pending.
   */
  private SessionTimeoutTask sessionTimeout;

  // This is for other threads that need to do work with the
  // UI. If this returns true, timeouts are unimportant.
  // This does not prevent the timer from being processed. It
  // resets the timer so the timeout does not occur.

  private boolean preventTimeout = false; 

  private SessionManager() {
    sessionSettings = EmbeddedDB.getInstance().getSessionSettings();
    settingsObserver = new SettingsObserver();
    sessionTimeout = null;
    resetTimer();
    EmbeddedDB.getInstance().addListener(settingsObserver);
  }

  
  /**
   *Singleton implementation 
   */
  public static SessionManager getInstance(){
    if(instance==null){
      instance = new SessionManager();
    }
    
    return instance;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talnetix.app.embeddedui.common.SessionManager#resetTimer()
   */
  public void resetTimer() {
    if (sessionTimeout != null) {
      sessionTimeout.cancel();
    }
    if (sessionSettings.isSessionExpires()) {
      sessionTimeout = new SessionTimeoutTask();
      sessionTimeout.setGUITask(true);
      sessionTimeout.setTimer(timer);
      timer.schedule(sessionTimeout,
                           sessionSettings.getIdleTimeout());
    } else {
      sessionTimeout = null;
    }
  }

  /* (non-Javadoc)
   * @see com.talnetix.app.embeddedui.common.SessionManager#setPreventTimeout(boolean)
   */
  public void setPreventTimeout(boolean preventTimeout) {
    this.preventTimeout = preventTimeout;
  }

  /* (non-Javadoc)
   * @see com.talnetix.app.embeddedui.common.SessionManager#isPreventTimeout()
   */
  public boolean isPreventTimeout() {
    return preventTimeout;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talnetix.app.embeddedui.common.SessionManager#timeOut()
   */
  public void timeOut() {
    // Checks run in this order and the first match only re-arms the timer, so the session survives
    // as long as any of these stays active.
    if(RecorderStatusMgr.isDatabaseRebuilding()){
      logger.debug("Not timing out session because rebuilding");
      resetTimer();
    }
    else if(PlaybackClientManager.getInstance().isLocallyPlaying()){
      logger.debug("Not timing out session because playing");
      resetTimer();
    }
    else if(MonitorClientManager.getInstance().isLocalMonitoringActive()){
      logger.debug("Not timing out session because monitoring");
      resetTimer();
    }
    else if(RecorderStatusMgr.isArchiving()) {
      logger.debug("Not timing out session because archiving");
      resetTimer();
    }
    else if(isPreventTimeout()) {
      logger.debug("Not timing out session because busy");
      resetTimer();
    }
    else {
      logger.debug("Timeing out session");
      state.setSessionTimeout(true);
      // The CD drive lock is skipped while a DVD erase is running and on server versions.
      if (!RecorderStatusMgr.isErasingDVD() &&
          !RecorderStatusMgr.isServerVersion()) {
        SystemInfo.getInstance().lockCDDraw();
      }
      // Cancels the task so none stays pending once timed out; a new one is only scheduled by a
      // later resetTimer, such as from clearTimeout or a settings change.
      if(sessionTimeout != null) {
        sessionTimeout.cancel();
      }
    }
  }
  
  /* (non-Javadoc)
 * @see com.talnetix.app.embeddedui.common.SessionManager#isSessionTimedOut()
 */
public boolean isSessionTimedOut() {
    return state.isSessionTimedOut();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talnetix.app.embeddedui.common.SessionManager#clearTimeout()
   */
  public void clearTimeout() {
    state.setSessionTimeout(false);
    resetTimer();
  }

  class SessionTimeoutTask extends SafeTimerTask {
    
    /**
     * Constructor  
     **/
    public SessionTimeoutTask() {
      super("SessionTimeoutTask");
    }
    
    /** (non-Javadoc)
     * @see java.util.TimerTask#run()
     **/
    public void run() {
      try {
        // Exceptions are logged here so a failure in timeOut does not escape the timer task.
        timeOut();
      } catch (Exception e) {
        logger.error("Unexpected exception", e);
      }
    }
  }

  private class SettingsObserver extends SettingsAdaptor {

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.settings.db.SettingsAdaptor#sessionSettingsChanged()
     */
    public void sessionSettingsChanged() {
      sessionSettings = EmbeddedDB.getInstance().getSessionSettings();
      resetTimer();
    }

  }

}
