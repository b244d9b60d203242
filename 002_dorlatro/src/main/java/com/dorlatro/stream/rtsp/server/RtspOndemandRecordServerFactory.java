/*
 * Hands out a new RtspRecordServer on each getListener call, all sharing the one record session
 * manager given at construction, which must not be null.
 */
package com.dorlatro.stream.rtsp.server;

import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;

public class RtspOndemandRecordServerFactory implements RtspListenerFactory {

  private RtspRecordSessionManager sessionManager;
  
  /**
   * This constructs the factory with an already existing session manager
   */
  public RtspOndemandRecordServerFactory(RtspRecordSessionManager sessionManager) { 
    if(sessionManager == null) { 
      throw new IllegalArgumentException("Specify an RTSP session manager");
    }
    this.sessionManager = sessionManager;
  }
  
  @Override
  public RtspListener getListener() {
    // Each call builds a fresh server with its own lock and the default tracer from the
    // one-argument constructor.
    return new RtspRecordServer(sessionManager);
  }

}
