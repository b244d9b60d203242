package com.dorlatro.stream.rtsp.server;

import com.dorlatro.stream.rtsp.nio.RtspServerTransaction;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.net.InetSocketAddress;

/**
 * This defines the interface for a session handler for reacting to
 * the processing for an RTSP server play session.
 */
public interface RtspPlaySessionManager {

  /**
   * This method determines if DESCRIBE is allowed
   * @return true if DESCRIBE or false if disallowed
   */
  public boolean isDescribeAllowed();
  
  /**
   * This method determines if SETUP is allowed
   * @return true if SETUP or false if disallowed
   */
  public boolean isSetupAllowed();
  
  /**
   * This method determines if PLAY is allowed
   * @return true if PLAY or false if disallowed
   */
  public boolean isPlayAllowed();
  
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
   * This method is invoked when a DESCRIBE request is received 
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the DESCRIBE request, should be 
   * 	a 200 OK with the SDP body when successful failure otherwise
   */
  public FullHttpResponse processDescribe(FullHttpRequest httpRequest);
  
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
   * This method is invoked when a PLAY request is received 
   * from the client.
   * 
   * @param httpRequest The HTTP request for the request
   * @return The HTTP response to the PLAY request, should be 
   * 	a 200 OK when successful failure otherwise
   */
  public FullHttpResponse processPlay(FullHttpRequest httpRequest);
  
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
   * This method is invoked when an RTSP response is received from the
   * client for either a DESCRIBE, SETUP, PLAY, etc
   * 
   * @param httpResponse The HTTP response to the request that was sent to
   * 	the client
   */
  public void processResponse(FullHttpResponse httpResponse);
  
  /**
   * This method is invoked when a new connection is made
   * @param remoteAddress The address of the remote peer
   * @param serverTransaction The server transaction to the client for sending
   * 	requests to the client
   */
  public void processConnect(InetSocketAddress remoteAddress, RtspServerTransaction serverTransaction);
  
  /**
   * This method is invoked when an existing connection is closed
   * @param remoteAddress The address of the remote peer
   */
  public void processDisconnect(InetSocketAddress remoteAddress);
  
  /**
   * This method is invoked when an error occurs in the RTSP handling
   * @param t The error that occurred
   */
  public void processException(Throwable t);
}
