package com.dorlatro.stream.rtsp.server;

import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;

/** 
 * This defines a factory for generating the RTSP server play session
 * for realtime only streams.  Use this when only the one RTSP server
 * play session manager will be used to generate setup/play/pause responses 
 */
public class RtpsSinglePlayServerFactory implements RtspListenerFactory {

  private RtspPlayServer playServer;
  
  /** 
   * This constructs the factory with an already created play server
   * @param playServer The play server to use
   */
  public RtpsSinglePlayServerFactory(RtspPlayServer playServer) { 
    if(playServer == null) { 
      throw new IllegalArgumentException("Specify a play server");
    }
    
    this.playServer = playServer;
  }
 
  @Override
  public RtspListener getListener() {
    // Every call returns this same instance, so all connections share one play server and its
    // request lock.
    return playServer;
  }
}
