package com.dorlatro.stream.rtsp.server;

import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;

/**
 * This creates and returns the play session for a connected client that
 * uses an existing RTSP session manager instance
 */
public class RtspOndemandPlayServerFactory implements RtspListenerFactory {

  private RtspPlaySessionManager sessionManager;
  
  /**
   * This constructs the factory with an already existing session manager
   */
  public RtspOndemandPlayServerFactory(
      RtspPlaySessionManager sessionManager) {
    if(sessionManager == null) { 
      throw new IllegalArgumentException("Specify an RTSP session manager");
    }
    this.sessionManager = sessionManager;
  }
  
  @Override
  public RtspListener getListener() {
    // A fresh play server per connection gives each its own request lock, while all of them share
    // the one session manager.
    return new RtspPlayServer(sessionManager);
  }
}
