/*
 * Answers RTSP 1.0 requests for a record session, mirroring the play server with recording methods
 * in place of playback ones. Each request is traced, version-checked and dispatched by method to
 * the session manager, and the reply is traced and sent on the event's transaction. DESCRIBE and
 * PLAY get 405 and OPTIONS is answered here. ANNOUNCE needs no session, and SETUP, RECORD, PAUSE,
 * TEARDOWN, SET_PARAMETER and GET_PARAMETER need a Session header, which SETUP creates when it is
 * missing. Interleaved packets go to the manager with their channel, while client responses are
 * only logged. All handlers but processIdle share one lock.
 */
package com.dorlatro.stream.rtsp.server;

import com.dorlatro.stream.rtsp.RtspTracer;
import com.dorlatro.stream.rtsp.RtspUtility;
import com.dorlatro.stream.rtsp.nio.RtspConnectionEvent;
import com.dorlatro.stream.rtsp.nio.RtspExceptionEvent;
import com.dorlatro.stream.rtsp.nio.RtspInterleavedEvent;
import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspRequestEvent;
import com.dorlatro.stream.rtsp.nio.RtspResponseEvent;
import com.dorlatro.stream.rtsp.nio.SendAndNotifyListener;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.rtsp.RtspHeaderNames;
import io.netty.handler.codec.rtsp.RtspMethods;
import io.netty.handler.codec.rtsp.RtspResponseStatuses;
import io.netty.handler.codec.rtsp.RtspVersions;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation of an RTSP listener inbound message handling 
 * for an RTSP server record session.
 */
public class RtspRecordServer implements RtspListener {
  
  private static Logger logger = LoggerFactory.getLogger(RtspRecordServer.class);

  // Stores all of the resources for managing the session
  private RtspRecordSessionManager sessionManager;
  // Stores the currently installed message tracer
  private RtspTracer rtspTracer;
  // Used for synchronizion of requests per connection
  private Object requestLock;
  
  /**
   * This assembles the list of allowed methods for the Allow HTTP header
   * using all of the active options from the session manager
   * @return The assembled string delimited with ", ", always starting
   * 	with OPTIONS
   */
  private String getAllowedMethodsList() { 
    // For example, with only ANNOUNCE, SETUP and RECORD allowed the result is "OPTIONS, ANNOUNCE,
    // SETUP, RECORD".
    StringBuffer sb = new StringBuffer();
    
    // OPTIONS is always first because processRequest answers it itself without a flag check.
    sb.append(RtspMethods.OPTIONS);
    if(sessionManager.isAnnounceAllowed()) { 
      sb.append(", "+RtspMethods.ANNOUNCE);
    }
    if(sessionManager.isSetupAllowed()) { 
      sb.append(", "+RtspMethods.SETUP);
    }
    if(sessionManager.isRecordAllowed()) { 
      sb.append(", "+RtspMethods.RECORD);
    }
    if(sessionManager.isPauseAllowed()) { 
      sb.append(", "+RtspMethods.PAUSE);
    }
    if(sessionManager.isTeardownAllowed()) { 
      sb.append(", "+RtspMethods.TEARDOWN);
    }
    if(sessionManager.isSetParameterAllowed()) { 
      sb.append(", "+RtspMethods.SET_PARAMETER);
    }
    if(sessionManager.isGetParameterAllowed()) { 
      sb.append(", "+RtspMethods.GET_PARAMETER);
    }
    
    return sb.toString();
  }
  
  /**
   * This generates the 405 method not allowed response for an
   * unsupported command that is not implemented by this server
   * 
   * @param httpRequest The HTTP request that we are generating 
   * 	the 405 response with
   * @return The 405 response with the Allow header
   */
  private FullHttpResponse getMethodNotAllowedResponse(FullHttpRequest httpRequest) { 
    // The Allow list is rebuilt from the manager's flags on each call, so it reflects what is
    // allowed when the refusal is made.
    FullHttpResponse httpResponse = RtspUtility.getBaseResponse(httpRequest, RtspResponseStatuses.METHOD_NOT_ALLOWED);
    httpResponse.headers().add("Allow", getAllowedMethodsList());
    httpResponse = RtspUtility.addNoContent(httpResponse);
    return httpResponse;
  }

  /**
   * This constructs the new instance with a default message tracer
   */
  public RtspRecordServer(RtspRecordSessionManager sessionManager) { 
    // Delegates to the two-argument constructor, so the null checks still apply.
    this(sessionManager, new RtspTracer());
  }
  
  /**
   * This constructs the new instance with the session manager
   */
  public RtspRecordServer(RtspRecordSessionManager sessionManager, RtspTracer rtspTracer) {
    if(sessionManager == null) { 
      throw new IllegalArgumentException("Specify an RTSP session manager");
    }
    if(rtspTracer == null) { 
      throw new IllegalArgumentException("Specify an RTSP message tracer");
    }
    
    this.sessionManager = sessionManager;
    this.rtspTracer = rtspTracer;    
    // A private lock object rather than this means only this class's handlers contend for it.
    this.requestLock = new Object();
  }

  @Override
  public void processRequest(RtspRequestEvent event) {
    // The lock covers the whole request, so the manager never sees two events from this instance
    // at once and send calls keep the order of handling.
    synchronized(requestLock) {
      FullHttpRequest httpRequest = event.getRequest();
      rtspTracer.traceMessage(httpRequest);
      
      // Any version other than RTSP/1.0 gets a 505 that is sent at once; unlike the play server,
      // the default response is built only after this check.
      if(RtspVersions.RTSP_1_0.compareTo(httpRequest.protocolVersion()) != 0) {
        FullHttpResponse httpResponse = RtspUtility.getResponse(httpRequest, RtspResponseStatuses.RTSP_VERSION_NOT_SUPPORTED);
        rtspTracer.traceMessage(httpResponse);
        event.getTransaction().send(httpResponse, new SendAndNotifyListener(this));
        return;
      }
      
      // Default reply: the manager throwing, or an unrecognised method with a Session header,
      // leaves this 500 to be sent.
      FullHttpResponse httpResponse = RtspUtility.getResponse(httpRequest, RtspResponseStatuses.INTERNAL_SERVER_ERROR);
       
      // Playback methods are refused regardless of any flag, and the Allow list never names them.
      if(httpRequest.method().compareTo(RtspMethods.DESCRIBE) == 0 || 
          httpRequest.method().compareTo(RtspMethods.PLAY) == 0) { 
        httpResponse = getMethodNotAllowedResponse(httpRequest);
      } else if(httpRequest.method().compareTo(RtspMethods.OPTIONS) == 0) {
        // OPTIONS is answered locally, with a Public header holding the same list that 405 replies
        // put in Allow.
        httpResponse = RtspUtility.getBaseResponse(httpRequest, RtspResponseStatuses.OK);
        httpResponse.headers().add("Public", getAllowedMethodsList());
        httpResponse = RtspUtility.addNoContent(httpResponse);
      } else if(httpRequest.method().compareTo(RtspMethods.ANNOUNCE) == 0) { 
        if(!sessionManager.isAnnounceAllowed()) { 
          httpResponse = getMethodNotAllowedResponse(httpRequest);
        } else {
          try {
            // ANNOUNCE is handled before the Session check, so it needs no session; a throw here
            // is logged and the 500 is sent.
            httpResponse = sessionManager.processAnnounce(httpRequest);
          } catch(Throwable t) { 
            logger.error("Unexpected",t);
          }
        }
      } else { 
        HttpHeaders httpHeaders = httpRequest.headers();
        // All remaining methods are session-scoped; without a Session header they get 400, and
        // only SETUP is given one.
        String sid = httpHeaders.get(RtspHeaderNames.SESSION);
          
        // Generate the session id for this client
        if(httpRequest.method().compareTo(RtspMethods.SETUP) == 0 && sid == null) {
          // A random UUID becomes the session id, and writing it into the request headers lets
          // processSetup read it as if the client had sent it.
          sid = UUID.randomUUID().toString();
          httpHeaders.add(RtspHeaderNames.SESSION,sid);
        }
        
        if(sid == null) { 
          // The Session check precedes the flag check, so a RECORD with no Session header gets 400
          // even when RECORD is disallowed.
          httpResponse = RtspUtility.getResponse(httpRequest, RtspResponseStatuses.BAD_REQUEST);
        } else {
          // Make the appropriate call
          try { 
            // Each method is checked against its manager flag first, so a disallowed method gets
            // 405 and the manager is not called.
            if(httpRequest.method().compareTo(RtspMethods.SETUP) == 0) { 
              if(!sessionManager.isSetupAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else { 
                httpResponse = sessionManager.processSetup(httpRequest);
              }
            } else if(httpRequest.method().compareTo(RtspMethods.RECORD) == 0) {
              if(!sessionManager.isRecordAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else {
                httpResponse = sessionManager.processRecord(httpRequest);
              }
            } else if(httpRequest.method().compareTo(RtspMethods.PAUSE) == 0) {
              if(!sessionManager.isPauseAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else {
                httpResponse = sessionManager.processPause(httpRequest);
              }
            } else if(httpRequest.method().compareTo(RtspMethods.TEARDOWN) == 0) {
              if(!sessionManager.isTeardownAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else {
                httpResponse = sessionManager.processTeardown(httpRequest);
              }
            } else if(httpRequest.method().compareTo(RtspMethods.SET_PARAMETER) == 0) {
              if(!sessionManager.isSetParameterAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else {
                httpResponse = sessionManager.processSetParameter(httpRequest);
              }
            } else if(httpRequest.method().compareTo(RtspMethods.GET_PARAMETER) == 0) {
              if(!sessionManager.isGetParameterAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else {
                httpResponse = sessionManager.processGetParameter(httpRequest);
              }
            }
          } catch(Throwable t) { 
            // A manager failure is logged and the earlier 500 goes out in place of a reply.
            logger.error("Unexpected",t);
          }
        }
      }
     
      // Respond and continue
      rtspTracer.traceMessage(httpResponse);
      // The reply goes out on the transaction of the event that carried the request.
      event.getTransaction().send(httpResponse, new SendAndNotifyListener(this));
    }
  }

  @Override
  public void processResponse(RtspResponseEvent event) {
    // The record manager has no hook for responses, so a client response is only logged in full,
    // under the lock.
    synchronized(requestLock) {
      // Responses are not expected on a record session, ignore it
      logger.warn("RTSP record server ignoring rogue RTSP response:\n"+event.getResponse().toString());
    }
  }

  @Override
  public void processInterleaved(RtspInterleavedEvent event) {
    synchronized(requestLock) {
      try {
        // Each interleaved packet is passed on with its channel number and bytes; if the manager
        // throws, the failure is logged and the handler returns normally.
        sessionManager.processInterleaved(event.getChannel(), event.getPacketBytes());
      } catch(Throwable t) { 
        logger.error("Unexpected",t);
      }
    }
  }

  @Override
  public void processConnect(RtspConnectionEvent event) {
    synchronized(requestLock) {
      try {
        // Only the remote address is passed, so the record manager receives no transaction for
        // sending its own requests to the client.
        sessionManager.processConnect(event.getRemoteAddress());
      } catch(Throwable t) { 
        logger.error("Unexpected",t);
      }
    }
  }

  @Override
  public void processDisconnect(RtspConnectionEvent event) {
    synchronized(requestLock) {
      try {
        // The manager is told which peer went away, and its failures are logged rather than
        // rethrown.
        sessionManager.processDisconnect(event.getRemoteAddress());
      } catch(Throwable t) { 
        logger.error("Unexpected",t);
      }
    }
  }

  /**
   * Takes no lock and touches no state, so idle events never wait behind a request.
   */
  @Override
  public void processIdle(RtspConnectionEvent event) {
    // Do nothing, not expecting to use it here
  }

  @Override
  public void processException(RtspExceptionEvent event) {
    synchronized(requestLock) {
      try {
        // The cause is passed to the manager, and anything it throws is logged so the handler
        // returns normally.
        sessionManager.processException(event.getCause());
      } catch(Throwable t) { 
        logger.error("Unexpected",t);
      }
    }
  }
}
