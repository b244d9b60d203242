/*
 * Answers RTSP requests for live monitoring of recorder channels addressed by paths of the form
 * /monitor/<channel>, keeping one RtspMonitorSession per client-supplied Session header value. A
 * client normally sends DESCRIBE for an SDP description, then SETUP to create the session and
 * choose the interleaved TRVR/SP/TCP channel, then PLAY to start monitoring the channel named in
 * the URI, then TEARDOWN to stop it. A PLAY without a prior SETUP gets Session Not Found. The
 * transaction handed to processConnect is stored and passed to each session that SETUP creates. A
 * disconnect or transport exception stops and drops every open session.
 */
package com.talnetix.dom.monitor.rtsp;

import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.dorlatro.stream.rtsp.RtspUtility;
import com.dorlatro.stream.rtsp.nio.RtspServerTransaction;
import com.dorlatro.stream.rtsp.server.RtspPlaySessionManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.rtsp.RtspHeaderNames;
import io.netty.handler.codec.rtsp.RtspResponseStatuses;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Channel bounds are read once, at construction, so configuration changes made later are not seen
 * by this instance.
 */
class RtspMonitorSessionManager implements RtspPlaySessionManager
{
    //
    //
    // ----- S T A T I C    M E M B E R S -----
    //
    //
    private static Logger logger =
        LoggerFactory.getLogger("com.talnetix.dom.monitor.rtsp");



    //
    //
    // ----- M E M B E R S -----
    //
    //
    private int startChannel;
    private int endChannel;
    /**
     * Keyed by the Session header value; entries are added only by SETUP and removed by TEARDOWN,
     * disconnect or exception.
     */
    private Map<String, RtspMonitorSession> sessionsMap;
    /**
     * Null until processConnect runs, so a SETUP before that creates a session holding null; a
     * later connection changes the value only for sessions created afterwards.
     */
    private RtspServerTransaction rtspServerTxn;



    //
    //
    // ----- P R I V A T E   M E T H O D S -----
    //
    //
    private URI getURI(String uri)
    {
        try
        {
            // A malformed request URI yields null, which every caller turns into Not Found.
            return new URI(uri);
        }
        catch(URISyntaxException e)
        {
        }
        return null;
    }

    private int getChannel(URI uri)
    {
        // Force invalid channel id if URI path doesn't start with
        // /monitor/ or if we can't parse channel id
        int channelId = startChannel - 1;

        // Only the path is used; host, port and query are ignored. For /monitor/3 the replace
        // leaves 3; for /monitor/3/x parsing fails and the start-minus-one value is returned.
        String path = uri.getPath();
        if(! path.startsWith("/monitor/"))
            return channelId;
        path = path.replace("/monitor/", "");

        try
        {
            channelId = Integer.parseInt(path);
        }
        catch(NumberFormatException e)
        {
        }

        return channelId;
    }

    /**
     * Accepts only channels from startChannel to endChannel inclusive. endChannel holds the
     * last configured channel.
     */
    private boolean isValidUri(URI uri)
    {
        // The value getChannel returns for a wrong prefix or an unparseable id lies below
        // startChannel, so those URIs are rejected here.
        int channelId = getChannel(uri);
        if(channelId < startChannel || channelId > endChannel)
            return false;
        return true;
    }

    public RtspMonitorSessionManager()
    {
        if(logger.isDebugEnabled())
            logger.debug("RTSP Session Manager starting");

        ChannelConfiguration cc = EmbeddedDB.getInstance().
            getChannelConfiguration();
        // With a start channel of 1 and a channel count of 4 the accepted range is 1 to 4; a count
        // of 0 makes endChannel smaller than startChannel, so no URI is accepted.
        startChannel = cc.getStartChannel();
        // The last configured channel is used as the upper bound in isValidUri.
        endChannel = startChannel + cc.getChannelCount() - 1;

        sessionsMap = new Hashtable<String, RtspMonitorSession>();
        rtspServerTxn = null;
    }



    //
    //
    // ----- INTERFACE RtspPlaySessionManager -----
    //
    //
    public boolean isDescribeAllowed()
    {
        // DESCRIBE, SETUP, PLAY and TEARDOWN are permitted; PAUSE, GET_PARAMETER and SET_PARAMETER
        // are refused, and their process methods below return null.
        return true;
    }

    public boolean isSetupAllowed()
    {
        return true;
    }

    public boolean isPlayAllowed()
    {
        return true;
    }

    public boolean isPauseAllowed()
    {
        return false;
    }

    public boolean isTeardownAllowed()
    {
        return true;
    }

    public boolean isGetParameterAllowed()
    {
        return false;
    }

    public boolean isSetParameterAllowed()
    {
        return false;
    }

    public FullHttpResponse processDescribe(FullHttpRequest httpRequest)
    {
        // DESCRIBE validates the channel but neither needs nor creates a session.
        URI uri = getURI(httpRequest.uri());
        if(uri == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.NOT_FOUND);
        }
        if(! isValidUri(uri))
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.NOT_FOUND);
        }

        // The SDP body echoes the request URI as the control attribute and declares one audio
        // stream of format 99 over TRVR/SP/TCP, the only transport SETUP accepts.
        StringBuffer sb = new StringBuffer();
        sb.append("v=0\r\n");
        sb.append("o=- 0 0 IN IP4 " + uri.getHost() + "\r\n");
        sb.append("s=Live Stream\r\n");
        sb.append("t=0 0\r\n");
        sb.append("a=control:" + httpRequest.uri() + "\r\n");
        sb.append("a=range:npt=now-\r\n");
        sb.append("m=audio 0 TRVR/SP/TCP 99\r\n");

        ByteBuf bb = Unpooled.copiedBuffer(sb.toString(),
            CharsetUtil.US_ASCII);

        return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK,
                "application/sdp", bb);
    }

    public FullHttpResponse processSetup(FullHttpRequest httpRequest)
    {
        HttpHeaders httpHeaders = httpRequest.headers();

        // The session id is chosen by the client, not generated here; a SETUP without one is a Bad
        // Request.
        String sid = httpHeaders.get(RtspHeaderNames.SESSION);
        if(sid == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.BAD_REQUEST);
        }

        // SETUP for an already set up stream or a new SETUP for
        // a stream that is already playing (SESSION MUST be a new one)
        RtspMonitorSession rtspSession = sessionsMap.get(sid);
        // An id already in the map is refused with Method Not Valid, and the Allow header tells
        // the client which methods still apply to it.
        if(rtspSession != null)
        {
            FullHttpResponse httpResponse = RtspUtility.getResponse(
                httpRequest, RtspResponseStatuses.METHOD_NOT_VALID);

            httpResponse.headers().add("Allow", "PLAY, TEARDOWN");

            return httpResponse;
        }

        String acceptedTransport = null;
        int interleavedChannel = 0;

        // Only the interleaved TRVR/SP/TCP transport is accepted.
        String transportHeader = httpHeaders.get(RtspHeaderNames.TRANSPORT);
        if(transportHeader == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.UNSUPPORTED_TRANSPORT);
        }
        // Each comma-separated entry is split on semicolons and its first part compared exactly,
        // without trimming, so TRVR/SP/TCP;interleaved=0-1 is accepted with interleavedChannel 0.
        // The first matching entry ends the search: if its interleaved value does not parse, the
        // request fails even when a later entry would have worked. An entry containing interleaved
        // but with no part starting with it is accepted with channel 0.
        String[] transports = transportHeader.split(",");
        for(String t : transports)
        {
            String[] tParts = t.split(";");
            if("TRVR/SP/TCP".compareTo(tParts[0]) == 0 &&
                t.indexOf("interleaved") >= 0)
            {
                acceptedTransport = t;

                for(String p : tParts)
                {
                    if(p.startsWith("interleaved"))
                    {
                        // Use the first channel of a range such as 0-1
                        String c = p.substring(p.indexOf("=") + 1);
                        if(c.indexOf('-') >= 0)
                            c = c.substring(0, c.indexOf('-'));
                        try
                        {
                            interleavedChannel = Integer.parseInt(c);
                        }
                        catch(NumberFormatException e)
                        {
                            acceptedTransport = null;
                        }
                        break;
                    }
                }
                break;
            }
        }

        if(acceptedTransport == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.UNSUPPORTED_TRANSPORT);
        }

        // The session is stored before the response is built; the Transport header echoes the
        // accepted entry unchanged.
        rtspSession = new RtspMonitorSession(interleavedChannel, rtspServerTxn);
        sessionsMap.put(sid, rtspSession);

        FullHttpResponse httpResponse = RtspUtility.getBaseResponse(
            httpRequest, RtspResponseStatuses.OK);

        httpResponse.headers().add("Transport", acceptedTransport);

        httpResponse = RtspUtility.addNoContent(httpResponse);

        return httpResponse;
    }

    public FullHttpResponse processPlay(FullHttpRequest httpRequest)
    {
        URI uri = getURI(httpRequest.uri());
        if(uri == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.NOT_FOUND);
        }
        // The channel to monitor comes from the PLAY URI, not from SETUP, so each PLAY may name
        // any channel within range.
        int recorderChannel = getChannel(uri);
        if(! isValidUri(uri))
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.NOT_FOUND);
        }

        HttpHeaders httpHeaders = httpRequest.headers();

        String sid = httpHeaders.get(RtspHeaderNames.SESSION);
        if(sid == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.BAD_REQUEST);
        }

        // PLAY needs a session created earlier by SETUP under the same Session header.
        RtspMonitorSession rtspSession = sessionsMap.get(sid);
        if(rtspSession == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.SESSION_NOT_FOUND);
        }

        try
        {
            // startMonitoring returning false maps to 500. A MonitoringDisabledException
            // maps to 403.
            if(!rtspSession.startMonitoring(recorderChannel))
            {
                return RtspUtility.getResponse(httpRequest,
                        RtspResponseStatuses.INTERNAL_SERVER_ERROR);
            }
        }
        catch(MonitoringDisabledException e)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.FORBIDDEN);
        }

        return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK);
    }

    public FullHttpResponse processPause(FullHttpRequest httpRequest)
    {
        return null;
    }

    public FullHttpResponse processTeardown(FullHttpRequest httpRequest)
    {
        HttpHeaders httpHeaders = httpRequest.headers();
        String sid = httpHeaders.get(RtspHeaderNames.SESSION);
        if(sid == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.BAD_REQUEST);
        }
        // Removing first means the id is gone from the map even when stopMonitoring fails and the
        // client gets a server error.
        RtspMonitorSession rtspSession = sessionsMap.remove(sid);
        if(rtspSession == null)
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.SESSION_NOT_FOUND);
        }

        if(!rtspSession.stopMonitoring())
        {
            return RtspUtility.getResponse(httpRequest,
                    RtspResponseStatuses.INTERNAL_SERVER_ERROR);
        }

        return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK);
    }

    public FullHttpResponse processGetParameter(FullHttpRequest httpRequest)
    {
        return null;
    }

    public FullHttpResponse processSetParameter(FullHttpRequest httpRequest)
    {
        return null;
    }

    public void processConnect(InetSocketAddress remoteAddress,
        RtspServerTransaction txn)
    {
        logger.info("RTSP monitoring client connected: " + remoteAddress);
        // Only one transaction is kept; each connect overwrites it.
        rtspServerTxn = txn;
    }

    public void processDisconnect(InetSocketAddress remoteAddress)
    {
        logger.info("RTSP monitoring client disconnected: " + remoteAddress);
        if(sessionsMap.isEmpty())
            return;

        // If it disconnects without valid TEARDOWN, stop playing the stream/s
        logger.warn("Ending " + sessionsMap.size() +
            " RTSP streaming sessions on disconnect from client " +
            remoteAddress);
        // Every session is stopped whichever client disconnected, since the map is not keyed by
        // remote address; stopMonitoring results are ignored and the map is then emptied.
        Set<String> sidSet = sessionsMap.keySet();
        for(String sid : sidSet)
        {
            RtspMonitorSession rtspSession = sessionsMap.get(sid);
            rtspSession.stopMonitoring();
        }
        sessionsMap.clear();
    }

    public void processResponse(FullHttpResponse response)
    {
    }

    public void processException(Throwable t)
    {
        if(sessionsMap.isEmpty())
            return;

        // On a transport exception, stop playing the stream/s
        logger.warn("Ending " + sessionsMap.size() +
            " RTSP streaming sessions on exception", t);
        // An exception drops all sessions in the same way as a disconnect, with the throwable
        // logged alongside the session count.
        Set<String> sidSet = sessionsMap.keySet();
        for(String sid : sidSet)
        {
            RtspMonitorSession rtspSession = sessionsMap.get(sid);
            rtspSession.stopMonitoring();
        }
        sessionsMap.clear();
    }
}
