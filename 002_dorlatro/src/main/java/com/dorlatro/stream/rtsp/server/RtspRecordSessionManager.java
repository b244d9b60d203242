package com.dorlatro.stream.rtsp.server;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.net.InetSocketAddress;

/**
 * This defines the interface for a session handler for reacting to
 * the processing for an RTSP server record session.
 */
public interface RtspRecordSessionManager {

  /**
   * This method determines if ANNOUNCE is allowed
   * @return true if ANNOUNCE or false if disallowed
   */
  public boolean isAnnounceAllowed();
  
  /**
   * This method determines if SETUP is allowed
   * @return true if SETUP or false if disallowed
   */
  public boolean isSetupAllowed();
  
  /**
   * This method determines if RECORD is allowed
   * @return true if RECORD or false if disallowed
   */
  public boolean isRecordAllowed();
  
  /**
   * This method determines if PAUSE is allowed
   * @return true if PAUSE or false if disallowed
   */
  public boolean isPauseAllowed();
  
  /**
   * This method determines if TEARDOWN is allowed
   * @return true if TEARDOWN or false if disallowed
   */
  public boolean isTeardownAllowed();
  
  /**
   * This method determines if SET_PARAMETER is allowed
   * @return true if SET_PARAMETER or false if disallowed
   */
  public boolean isSetParameterAllowed();
  
  /**
   * This method determines if GET_PARAMETER is allowed
   * @return true if GET_PARAMETER or false if disallowed
   */
  public boolean isGetParameterAllowed();
  
  /**
   * This method is invoked when an ANNOUNCE request is received 
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the ANNOUNCE request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processAnnounce(FullHttpRequest httpRequest);
  
  /**
   * This method is invoked when a SETUP request is received
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the SETUP request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processSetup(FullHttpRequest httpRequest);
  
  /**
   * This method is invoked when a RECORD request is received 
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the RECORD request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processRecord(FullHttpRequest httpRequest);
  
  /**
   * This method is invoked when a PAUSE request is received 
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the PAUSE request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processPause(FullHttpRequest httpRequest);
  
  /**
   * This method is invoked when a TEARDOWN request is received 
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the TEARDOWN request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processTeardown(FullHttpRequest httpRequest);

  /**
   * This method is invoked when a SET_PARAMETER request is received 
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the SET_PARAMETER request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processSetParameter(FullHttpRequest httpRequest);
  
  /**
   * This method is invoked when a GET_PARAMETER request is received
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the GET_PARAMETER request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processGetParameter(FullHttpRequest httpRequest);

  /**
   * This method is invoked when interleaved data comes in from the client
   * @param channel The RTP channel number
   * @param packetBytes The packet data
   */
  public void processInterleaved(int channel, byte[] packetBytes);
  
  /**
   * This method is invoked when a new connection is made
   */
  public void processConnect(InetSocketAddress remoteAddress);
  
  /**
   * This method is invoked when an existing connection is closed
   */
  public void processDisconnect(InetSocketAddress remoteAddress);
  
  /**
   * This method is invoked when an error occurs in the RTSP handling
   * @param t The error that occurred
   */
  public void processException(Throwable t);
}
