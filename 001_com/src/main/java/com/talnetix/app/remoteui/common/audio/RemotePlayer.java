/*
 * Controls remote playback of recordings: a play service reached through ConnectionManager streams
 * audio to a port on this host, where a PlaybackStreamPlayer renders it. The constructor creates
 * that local player, and openSession connects with a profile, asks the service to send playback to
 * an address and port, and keeps the security and session keys, moving status from CLOSED to
 * STOPPED. play, pause, stop, jumps and time queries then call the service with those keys and
 * mirror the transport state both in status and in the local player's pause flag. Time and
 * end-of-file callbacks from the local player are passed on to one registered listener. When a
 * service call fails with RemoteException or SecurityException, trPlayService is dropped and a
 * RemoteException carrying only the message is thrown.
 */
package com.talnetix.app.remoteui.common.audio;

import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.PlaybackTimeListener;
import com.talnetix.base.exception.TooManySessionsException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;

import javax.sound.sampled.LineUnavailableException;

public class RemotePlayer implements PlaybackTimeListener {
  
  // --[ constants ]-------------------------------------------------------
  public static final int CLOSED = 0;
  public static final int STOPPED = 1;
  public static final int PLAYING = 2;
  public static final int PAUSED = 3;
  public static final int REWINDING = 4;
  public static final int FAST_FORWARDING = 5;
  public static final int FAST_FAST_FORWARDING = 6;
 
  // --[ constructors ]----------------------------------------------------
  
  public RemotePlayer (int port, InetAddress listenAddr, InetAddress sendToAddr, boolean dialup) {
    this.sendToAddr = sendToAddr;
    this.port = port;
    this.dialup = dialup;
    
    // streamPlayer stays null if the local player can not be started
    try {
      // The local player listens on listenAddr and port, and openSession tells the service to send
      // to that same port.
      streamPlayer = new PlaybackStreamPlayer(
        "RemotePlayer", listenAddr, port
      );
    
      streamPlayer.addPlaybackTimeListener (this);
    } catch (IOException x) {
      // With a null streamPlayer, openSession throws LineUnavailableException and
      // finishedWithPlayer has nothing to release.
      streamPlayer = null;
    } catch (HostMediaDeviceException x) {
      streamPlayer = null;
    }
    // The player starts CLOSED whether or not the local player could be created.
    status = CLOSED;
  }
  
  // --[ interface ]-------------------------------------------------------
  
  public void openSession (TRProfile trProfile, String[] paths) 
    throws TooManySessionsException, com.talnetix.base.exception.SecurityException, ConnectionException, IOException, LineUnavailableException
  {
    // Calling this while a session is open does nothing, and no second connection is made.
    if (status != CLOSED )
      return;
    if (streamPlayer == null)
      throw new LineUnavailableException("Local playback could not be started");

    // try to establish a connection
    Connection connection = ConnectionManager.getConnection(trProfile);
    trPlayService = connection.getPlayService();
    securityKey = connection.getSecurityKey();
    
    // The destination is built from the textual host address of sendToAddr and the port the local
    // player listens on.
    InetSocketAddress socketAddress = new InetSocketAddress(
      sendToAddr.getHostAddress(), port
    ); 
    // The returned session key identifies this playback in every later call to the service,
    // together with the security key.
    sessionKey = trPlayService.startRemotePlayback(
      connection.getSecurityKey(), socketAddress, paths 
    );
    // Status becomes STOPPED before the start time is queried, so the session counts as open even
    // if that query fails.
    status = STOPPED;
    
    try {
      absoluteStartTime = trPlayService.getCurrentAbsoluteTime (
        securityKey, sessionKey
      );
    } catch (java.rmi.RemoteException re) {
      // After a failure here, status stays STOPPED but the service reference is gone, and
      // absoluteStartTime keeps its earlier value, which is 0 for a fresh player.
      trPlayService = null;
      // debug
      re.printStackTrace();
    }
  }
  
  /**
   * Works the same as the overload above, except that the destination host comes from this string
   * parameter, which shadows the sendToAddr field, and is resolved by InetSocketAddress.
   */
  public void openSession (TRProfile trProfile, String[] paths, String sendToAddr) 
    throws TooManySessionsException, com.talnetix.base.exception.SecurityException, ConnectionException, IOException, LineUnavailableException
  {
    if (status != CLOSED )
      return;
    if (streamPlayer == null)
      throw new LineUnavailableException("Local playback could not be started");

    // try to establish a connection
    Connection connection = ConnectionManager.getConnection(trProfile);
    trPlayService = connection.getPlayService();
    securityKey = connection.getSecurityKey();
    
    InetSocketAddress socketAddress = new InetSocketAddress(
      sendToAddr, port
    ); 
    sessionKey = trPlayService.startRemotePlayback(
      connection.getSecurityKey(), socketAddress, paths 
    );
    status = STOPPED;
    
    try {
      absoluteStartTime = trPlayService.getCurrentAbsoluteTime (
        securityKey, sessionKey
      );
    } catch (java.rmi.RemoteException re) {
      trPlayService = null;
      // debug
      re.printStackTrace();
    }
  }
  
  public void invalidateConnection () {
    // With the service dropped, closeSession, stop and jumpToAbsoluteTime skip their remote calls,
    // and status is left unchanged.
    trPlayService = null;
  }
  
  public void addPlaybackTimeListener (PlaybackTimeListener listener) {
    timeListener = listener;
  }
  
  public void closeSession ()
    throws java.rmi.RemoteException
  {
    if (status == CLOSED)
      return;

    try {
      // Status becomes CLOSED before the remote call, so even when the call throws, the player
      // counts as closed and a new openSession is accepted. The rethrown exception keeps only the
      // message, not the original type or cause.
      status = CLOSED;
      if (trPlayService != null)
        trPlayService.stopRemotePlayback (securityKey, sessionKey);

    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }
  }
  
  public void finishedWithPlayer () {
    // releases the local sound player; the session itself stays as it is.
    if (streamPlayer != null)
      streamPlayer.stop();
  }

  public int getStatus () {
    return status;
  }
  
  // handy for GUI
  public boolean isPlaying () {
    return status == PLAYING;
  }
  
  // handy for GUI
  public boolean isPaused () {
    return status == PAUSED;
  }
  
  public void play () 
    throws java.rmi.RemoteException
  {
    if (status == CLOSED || status == PLAYING)
      return;
    
    try {
      // The local player is unpaused before the service is told to play, so the first media
      // packets it sends are rendered and not dropped. If the remote call fails, the local player
      // stays unpaused and status keeps its old value.
      streamPlayer.unPause();
      trPlayService.play (securityKey, sessionKey);
      status = PLAYING;

    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }
  }
  
  public void play (long timeMillis) 
    throws java.rmi.RemoteException
  {
    if (status == CLOSED || status == PLAYING)
      return;
    
    try {
      // Same sequence as play(), but asks the service to start at timeMillis.
      streamPlayer.unPause();
      trPlayService.play (securityKey, sessionKey, timeMillis);
      status = PLAYING;
      
    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }
  }
    
  public void stop () 
    throws java.rmi.RemoteException
  {
    // just like the user hit on Stop
    if (status == CLOSED || status == STOPPED)
      return;
    
    try {
      streamPlayer.pause();
      // Status becomes STOPPED before the remote call, so it holds even if that call throws or is
      // skipped because the service was dropped.
      status = STOPPED;
      if (trPlayService != null)
        trPlayService.stop (securityKey, sessionKey);
      
    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }
  }

  public void pause () 
    throws java.rmi.RemoteException
  {
    if (status == CLOSED || status == PAUSED)
      return;
    
    try {
      // The local player drops incoming media first, and status becomes PAUSED only if the remote
      // call succeeds.
      streamPlayer.pause();
      trPlayService.pause (securityKey, sessionKey);
      status = PAUSED;

    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }
  }
  
  public void jumpToAbsoluteTime (long time) 
    throws java.rmi.RemoteException
  {
    if (status == CLOSED)
      return;
    
    try {
      // Status is left as it is, so a jump while PLAYING keeps playing from the new time as far as
      // this class is concerned.
      if (trPlayService != null)
        trPlayService.jumpToAbsoluteTime (securityKey, sessionKey, time);

    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }
  }
  
  /**
   * Current absolute playback time reported by the play service,
   * or 0 if no session is open.
   */
  public long getCurrentAbsoluteTime ()
    throws java.rmi.RemoteException
  {
    if (status == CLOSED)
      return 0;
    
    try {
      return trPlayService.getCurrentAbsoluteTime (securityKey, sessionKey);
      
    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }
  }
  
  public long getStartTime ()
    throws java.rmi.RemoteException
  {
    // Holds the value captured by openSession, and closeSession does not reset it.
    return absoluteStartTime;
  }
  
  /**
   * Overall duration of the session, or 0 if no session is open.
   */
  public long getLength ()
    throws java.rmi.RemoteException
  {
    if (status == CLOSED)
      return 0;
    
    try {
      // The call to the service is made only while a session is open.
      return trPlayService.getOverallDuration (securityKey, sessionKey);
      
    } catch (java.rmi.RemoteException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());

    } catch (com.talnetix.base.exception.SecurityException x) {
      trPlayService = null;
      throw new java.rmi.RemoteException(x.getMessage());
    }    
  }
  
  // --[ PlaybackTimeListener ]---------------------------------------------
  @Override
  public void currentPlaybackTime (long milliSecs)
  {
    // Called from the local player for each rendered media packet, with that packet's time.
    if (timeListener != null)
      timeListener.currentPlaybackTime (milliSecs);
  }
  
  @Override
  public void handleEndOfFile () {
    // Reached when the local player's stream count drops to zero. Setting STOPPED lets play() be
    // called again, while the local player is not paused and the service is not called.
    status = STOPPED;
    if (timeListener != null)
      timeListener.handleEndOfFile();
  }
  
  // --[ instance variables ]----------------------------------------------
  private PlaybackTimeListener timeListener;
  private InetAddress sendToAddr;
  private TRPlayServiceRI trPlayService;
  private String securityKey;
  private String sessionKey;
  private PlaybackStreamPlayer streamPlayer;
  private int port;
  private boolean dialup;
  /**
   * Set by this class only to CLOSED, STOPPED, PLAYING or PAUSED.
   */
  private int status;
  private long absoluteStartTime;
}
