/*
 * Answers RTSP 1.0 requests for a play session. Each request is traced, checked for version and
 * dispatched by method to the session manager, and the reply is traced and sent back on the
 * event's transaction. ANNOUNCE and RECORD get 405 and OPTIONS is answered here. Every other
 * method is gated by its manager flag, and refusals carry an Allow list built from those same
 * flags. Session-scoped methods need a Session header, which SETUP creates when it is missing.
 * Every handler except processIdle runs under one lock, so events on this instance are handled one
 * at a time.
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
 * for an RTSP server play session.
 */
public class RtspPlayServer implements RtspListener {

  private static Logger logger = LoggerFactory.getLogger(RtspPlayServer.class);
  
  // Stores all of the resources for managing the session
  private RtspPlaySessionManager sessionManager;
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
    // The order of the flag checks fixes the order of the output; for example, with only SETUP and
    // PLAY allowed the result is "OPTIONS, SETUP, PLAY".
    StringBuffer sb = new StringBuffer();
    
    // OPTIONS is listed without a flag check because processRequest answers it itself and never
    // asks the manager.
    sb.append(RtspMethods.OPTIONS);
    if(sessionManager.isDescribeAllowed()) { 
      sb.append(", "+RtspMethods.DESCRIBE);
    }
    if(sessionManager.isSetupAllowed()) { 
      sb.append(", "+RtspMethods.SETUP);
    }
    if(sessionManager.isPlayAllowed()) { 
      sb.append(", "+RtspMethods.PLAY);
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
    // The Allow header is rebuilt from the manager's flags on each call, so a refusal lists what
    // the manager allows at that moment.
    FullHttpResponse httpResponse = RtspUtility.getBaseResponse(httpRequest, RtspResponseStatuses.METHOD_NOT_ALLOWED);
    httpResponse.headers().add("Allow", getAllowedMethodsList());
    httpResponse = RtspUtility.addNoContent(httpResponse);
    return httpResponse;
  }
  
  /**
   * This constructs the new instance with a default message tracer
   */
  public RtspPlayServer(RtspPlaySessionManager sessionManager) { 
    // Delegates to the two-argument constructor, so the null check on the manager still applies.
    this(sessionManager, new RtspTracer());
  }
  
  /**
   * This replaces the currently installed message tracer
   */
  public void setRtspTracer(RtspTracer rtspTracer) {
    // The replacement is used for every message traced after this call.
    this.rtspTracer = rtspTracer;    
  }
  
  /**
   * This constructs the new instance with the session manager and
   * the tracer for reporting request/response messages
   */
  public RtspPlayServer(RtspPlaySessionManager sessionManager, RtspTracer rtspTracer) {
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
    // Holding the lock for the whole request means the manager is never entered by two events on
    // this instance at once, and send calls happen in the order the requests were handled.
    synchronized(requestLock) {
      FullHttpRequest httpRequest = event.getRequest();
      // Tracing before any check means rejected requests are traced too.
      rtspTracer.traceMessage(httpRequest);
      // Default reply: a path below that assigns nothing sends this 500, for example when the
      // manager throws or when an unrecognised method carries a Session header.
      FullHttpResponse httpResponse = RtspUtility.getResponse(httpRequest, RtspResponseStatuses.INTERNAL_SERVER_ERROR);
      
      // Any version other than RTSP/1.0 gets a 505 that is sent at once, skipping method dispatch
      // entirely.
      if(RtspVersions.RTSP_1_0.compareTo(httpRequest.protocolVersion()) != 0) {
        httpResponse = RtspUtility.getResponse(httpRequest, RtspResponseStatuses.RTSP_VERSION_NOT_SUPPORTED);
        rtspTracer.traceMessage(httpResponse);
        event.getTransaction().send(httpResponse, new SendAndNotifyListener(this));
        return;
      }
      
      // These two are refused whatever the manager says, and the Allow list built above never
      // names them.
      if(httpRequest.method().compareTo(RtspMethods.ANNOUNCE) == 0 || 
          httpRequest.method().compareTo(RtspMethods.RECORD) == 0) { 
        httpResponse = getMethodNotAllowedResponse(httpRequest);
      } else if(httpRequest.method().compareTo(RtspMethods.OPTIONS) == 0) {
        // OPTIONS is answered locally, with a Public header holding the same list that 405 replies
        // put in Allow.
        httpResponse = RtspUtility.getBaseResponse(httpRequest, RtspResponseStatuses.OK);
        httpResponse.headers().add("Public", getAllowedMethodsList());
        httpResponse = RtspUtility.addNoContent(httpResponse);
      } else if(httpRequest.method().compareTo(RtspMethods.DESCRIBE) == 0) { 
        if(!sessionManager.isDescribeAllowed()) { 
          httpResponse = getMethodNotAllowedResponse(httpRequest);
        } else {
          // DESCRIBE is handled before the Session check, so it needs no session; if
          // processDescribe throws, this 500 is what gets sent.
          httpResponse = RtspUtility.getResponse(
            httpRequest, RtspResponseStatuses.INTERNAL_SERVER_ERROR);
          try {
            httpResponse = sessionManager.processDescribe(httpRequest);
          } catch(Throwable t) { 
            logger.error("Unexpected",t);
          }
        }
      } else { 
        HttpHeaders httpHeaders = httpRequest.headers();
        // Every method from here on is session-scoped: without a Session header it gets 400, and
        // only SETUP is given one.
        String sid = httpHeaders.get(RtspHeaderNames.SESSION);
          
        // Generate the session id for this client on setup if there was no 
        // session header set by the client
        if(httpRequest.method().compareTo(RtspMethods.SETUP) == 0 && sid == null) {
          // A random UUID becomes the session id, and writing it into the request headers lets
          // processSetup read it as if the client had sent it.
          sid = UUID.randomUUID().toString();
          httpHeaders.add(RtspHeaderNames.SESSION,sid);
        }
        
        if(sid == null) { 
          // The Session check comes before the flag check, so for example a PLAY without a Session
          // header gets 400 even when PLAY is disallowed.
          httpResponse = RtspUtility.getResponse(httpRequest, RtspResponseStatuses.BAD_REQUEST);
        } else {
          try { 
            // Make the appropriate call
            if(httpRequest.method().compareTo(RtspMethods.SETUP) == 0) { 
              if(!sessionManager.isSetupAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else {
                httpResponse = sessionManager.processSetup(httpRequest);
              }
            } else if(httpRequest.method().compareTo(RtspMethods.PLAY) == 0) {
              if(!sessionManager.isPlayAllowed()) { 
                httpResponse = getMethodNotAllowedResponse(httpRequest);
              } else {
                httpResponse = sessionManager.processPlay(httpRequest);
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
            // A manager failure is logged and the 500 set earlier is sent, so the exception never
            // reaches the caller of processRequest.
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
    synchronized(requestLock) {
      rtspTracer.traceMessage(event.getResponse());
      // Client replies, such as answers to requests the manager sent through the transaction it
      // got in processConnect, are traced and passed on; an exception from the manager here
      // propagates to the caller.
      sessionManager.processResponse(event.getResponse());
    }
  }

  @Override
  public void processInterleaved(RtspInterleavedEvent event) {
    // A play session takes no interleaved data, so only the packet's byte count is logged.
    synchronized(requestLock) {
      // Interleaved data is not expected on a play session, ignore it
      logger.warn("RTSP play server ignoring rogue RTSP interleaved data, byte count: "+
          event.getPacketBytes().length);
    }
  }

  @Override
  public void processConnect(RtspConnectionEvent event) {
    synchronized(requestLock) {
      try { 
        // The server transaction is handed over so the manager can send its own requests to this
        // client, whose replies come back through processResponse.
        sessionManager.processConnect(event.getRemoteAddress(), event.getServerTransaction());
      } catch(Throwable t) { 
        logger.error("Unexpected",t);
      }
    }
  }

  @Override
  public void processDisconnect(RtspConnectionEvent event) {
    synchronized(requestLock) {
      try { 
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
    // Do nothing, not expecting it
  }

  @Override
  public void processException(RtspExceptionEvent event) {
    synchronized(requestLock) {
      try { 
        // The cause is passed to the manager, and anything the manager throws is logged rather
        // than rethrown.
        sessionManager.processException(event.getCause());
      } catch(Throwable t) { 
        logger.error("Unexpected",t);
      }
    }
  }
}
