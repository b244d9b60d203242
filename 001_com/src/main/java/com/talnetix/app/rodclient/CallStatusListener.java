package com.talnetix.app.rodclient;

/**
 * Receives call status events reported by a CallStatusMonitor.
 *
 */

public interface CallStatusListener
{

  /**
   * Each callback runs on the CallStatusMonitor thread, not on the Swing event thread.
   */
  public void callStarted();
  public void callEnded();  
  public void extensionSettingsChanged();

  public void lostConnection();
  public void startRecordCodeEntered();
  public void stopRecordCodeEntered();
  
}
