/*
 * Holds the shared login state: the security key deciding admin or standard user, and a timed-out
 * flag whose every change is pushed to registered listeners and mirrored as the recorder's
 * logged-in status.
 */
package com.talnetix.app.embeddedui.common;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.embeddedui.common.event.SessionTimeoutEvent;
import com.talnetix.app.embeddedui.common.event.SessionTimeoutListener;
import com.talnetix.dom.status.RecorderStatusMgr;

import java.util.Vector;

public class SessionState {
  
  /**
   * Starts true, so nothing counts as logged in until setSessionTimeout(false) is called.
   */
  private boolean sessionTimeOut = true; 
  
  public SecurityKey securityKey;
  
  private Vector listeners = new Vector();
  
  private static SessionState instance;
  
  public static SessionState getInstance(){
    if(instance==null){
      instance = new SessionState();
    }
    return instance;
  }
  
  
  /**
   * A null key means no user, so both role checks give false.
   */
  public boolean isAdminUser(){
    if(securityKey!=null){
      return securityKey.isOfSecurityLevel(SecurityLevelType.ADMIN);
    }else{
      return false;
    }
  }
  
  
  public boolean isStandardUser(){
    if(securityKey!=null){
      return securityKey.isOfSecurityLevel(SecurityLevelType.USER);
    }else{
      return false;
    }
  }
  
  
  public void addSessionTimeoutListener(SessionTimeoutListener l){
    listeners.add(l);
  }
  
  public void setSessionTimeout(boolean flag){
    RecorderStatusMgr.setUserLoggedIn(!flag);
    sessionTimeOut = flag;
    // Listeners are called on every call, even when the flag is unchanged, each with a fresh
    // event.
    for (int i=0; i<listeners.size(); i++){
      if(sessionTimeOut){
        ((SessionTimeoutListener)listeners.get(i)).sessionTimedout(new SessionTimeoutEvent(this));
      }else{
        ((SessionTimeoutListener)listeners.get(i)).sessionActive(new SessionTimeoutEvent(this));
      }
    }
  }
  
  public boolean isSessionTimedOut(){
    return sessionTimeOut;
  }
}
