package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.audio.MediaMixer;
import com.talnetix.base.audio.codec.Encoder;
import com.talnetix.base.audio.codec.EncoderSelector;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.NetworkConnector;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.net.InetSocketAddress;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  An "audio RTP/AVP" media stream negotiated by SDP offer and answer.
 *
 *  The stream has two RtpAvpEndpoints: one for the side that made the offer
 *  and one for the side that answered. Each endpoint collects the RTP packets
 *  sent to the RTP address its side announced. With media mixing, both
 *  directions are mixed into one recorded stream (streamId); without it each
 *  direction is a stream of its own (streamId for the media sent to the
 *  offerer, streamId + 1 for the media sent to the answerer).
 *
 *  An endpoint is on hold while its side announces no address (0.0.0.0 or
 *  port 0) or says it will not receive ("sendonly", "inactive").
 */
class RtpAvpStream implements SdpMediaStream
{
    // ------------------------------------------------------------------------
    //                      P R I V A T E   D A T A
    // ------------------------------------------------------------------------

    private NetworkConnector networkConnector;
    private int              channelId;
    private int              streamId;
    private boolean          mixMedia;
    private boolean          isRecording;

    // Endpoints of the offering and the answering side
    private RtpAvpEndpoint   offerEndpoint;
    private RtpAvpEndpoint   answerEndpoint;

    // Endpoint whose side made a pending re-offer
    private RtpAvpEndpoint   reofferEndpoint;

    // Formats of the announced streams, null until the first audio packet;
    // with media mixing only offerFormat is used
    private MediaFormat      offerFormat;
    private MediaFormat      answerFormat;

    // Mixing state: format of each direction, silence of the mixed format and
    // the encoder of the mixed stream
    private MediaFormat      offerSideFormat;
    private MediaFormat      answerSideFormat;
    private byte[]           silenceBuffer;
    private Encoder          mixEncoder;

    // Obtain a module specific logger
    private static Logger logger =
        LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");


    // ------------------------------------------------------------------------
    //                           C O N S T R U C T O R S
    // ------------------------------------------------------------------------

    /**
     *  Creates a stream of a channel
     *
     *  @param  networkConnector    Connector delivering the RTP packets
     *  @param  channelId           Channel of the stream
     *  @param  streamId            First stream number used by this stream
     *  @param  mixMedia            true to mix both directions into one stream
     */
    public RtpAvpStream(NetworkConnector networkConnector, int channelId,
        int streamId, boolean mixMedia)
    {
        this.networkConnector = networkConnector;
        this.channelId = channelId;
        this.streamId = streamId;
        this.mixMedia = mixMedia;
        isRecording = false;
        offerEndpoint = null;
        answerEndpoint = null;
        reofferEndpoint = null;
        clearFormats();

        if (logger.isDebugEnabled())
        {
            logger.debug("RTP/AVP stream " + streamId + " for channel " +
                channelId + " created, mix media: " + mixMedia);
        }
    }


    // ------------------------------------------------------------------------
    //                             P U B L I C   A P I
    // ------------------------------------------------------------------------

    /**
     *  Handles an offer (or re-offer) from the side at the given signalling
     *  address
     */
    public void handleOffer(InetSocketAddress localAddr,
        SdpMediaStreamDescriptor streamDesc)
    {
        InetSocketAddress rtpAddress = getRtpAddress(streamDesc);
        boolean onHold = isOnHold(streamDesc);

        if (offerEndpoint == null && answerEndpoint == null)
        {
            // First offer
            offerEndpoint = new RtpAvpEndpoint(networkConnector, localAddr,
                rtpAddress);
            offerEndpoint.setOnHold(onHold);
            offerEndpoint.setPendingOnHold(onHold);
            if (isRecording)
            {
                offerEndpoint.startProcessing();
            }
            return;
        }

        // Re-offer: changes apply when the answer comes
        reofferEndpoint = findEndpoint(localAddr, rtpAddress);
        reofferEndpoint.setPendingRtpAddress(rtpAddress);
        reofferEndpoint.setPendingOnHold(onHold);
    }


    /**
     *  Handles a rejected offer or re-offer
     */
    public void cancelOffer()
    {
        if (answerEndpoint == null)
        {
            // The first offer was rejected: no media will flow
            if (offerEndpoint != null)
            {
                offerEndpoint.stopProcessing();
                offerEndpoint = null;
            }
            return;
        }

        // A re-offer was rejected: keep what was agreed before
        if (reofferEndpoint != null)
        {
            reofferEndpoint.setPendingRtpAddress(reofferEndpoint.getRtpAddress());
            reofferEndpoint.setPendingOnHold(reofferEndpoint.isOnHold());
            reofferEndpoint = null;
        }
    }


    /**
     *  Handles the answer (or re-answer) from the side at the given signalling
     *  address
     */
    public void handleAnswer(InetSocketAddress localAddr,
        SdpMediaStreamDescriptor streamDesc)
    {
        InetSocketAddress rtpAddress = getRtpAddress(streamDesc);
        boolean onHold = isOnHold(streamDesc);

        if (answerEndpoint == null)
        {
            // First answer
            answerEndpoint = new RtpAvpEndpoint(networkConnector, localAddr,
                rtpAddress);
            answerEndpoint.setOnHold(onHold);
            answerEndpoint.setPendingOnHold(onHold);
            if (isRecording)
            {
                answerEndpoint.startProcessing();
            }
            return;
        }

        // Re-answer: the answering side is the one that did not re-offer
        RtpAvpEndpoint answering =
            (reofferEndpoint == answerEndpoint) ? offerEndpoint : answerEndpoint;
        if (answering != null)
        {
            answering.setPendingRtpAddress(rtpAddress);
            answering.setPendingOnHold(onHold);
        }
        if (offerEndpoint != null)
        {
            offerEndpoint.doPending();
        }
        answerEndpoint.doPending();
        reofferEndpoint = null;
    }


    /**
     *  Starts media recording
     */
    public void startRecording()
    {
        if (!isRecording)
        {
            isRecording = true;
            clearFormats();
            if (offerEndpoint != null)
            {
                offerEndpoint.startProcessing();
            }
            if (answerEndpoint != null)
            {
                answerEndpoint.startProcessing();
            }
        }
    }


    /**
     *  Stops media recording, passing on what is still buffered
     */
    public void stopRecording()
    {
        if (isRecording)
        {
            processPackets(true);

            if (offerFormat != null)
            {
                long timeNow = System.currentTimeMillis();
                EventListenerRegistrar.getInstance().notifyTerminateStream(
                    timeNow, channelId, streamId);
                if (!mixMedia)
                {
                    EventListenerRegistrar.getInstance().notifyTerminateStream(
                        timeNow, channelId, streamId + 1);
                }
            }

            if (offerEndpoint != null)
            {
                offerEndpoint.stopProcessing();
            }
            if (answerEndpoint != null)
            {
                answerEndpoint.stopProcessing();
            }
            clearFormats();
            isRecording = false;
        }
    }


    /**
     *  Handles a joined media sink
     */
    public void handleMediaSinkJoined(MediaSink mediaSink)
    {
        if (isRecording && offerFormat != null)
        {
            long timeNow = System.currentTimeMillis();
            mediaSink.handleNewStream(timeNow, channelId, streamId, offerFormat);
            if (!mixMedia)
            {
                mediaSink.handleNewStream(timeNow, channelId, streamId + 1,
                    answerFormat);
            }
        }
    }


    /**
     *  Handles a left media sink
     */
    public void handleMediaSinkLeft(MediaSink mediaSink)
    {
        if (isRecording && offerFormat != null)
        {
            long timeNow = System.currentTimeMillis();
            mediaSink.handleTerminateStream(timeNow, channelId, streamId);
            if (!mixMedia)
            {
                mediaSink.handleTerminateStream(timeNow, channelId, streamId + 1);
            }
        }
    }


    /**
     *  Passes buffered media on to the media sinks once a jitter buffer is
     *  filled above its low mark. Returns the number of audio packets passed on.
     */
    public int processMedia()
    {
        if (!isRecording || (!isFilled(offerEndpoint) && !isFilled(answerEndpoint)))
        {
            return 0;
        }
        return processPackets(false);
    }


    // ------------------------------------------------------------------------
    //                    I N T E R N A L   F U N C T I O N S
    // ------------------------------------------------------------------------

    private void clearFormats()
    {
        offerFormat = null;
        answerFormat = null;
        offerSideFormat = null;
        answerSideFormat = null;
        silenceBuffer = null;
        mixEncoder = null;
    }


    /**
     *  Processes packets until no jitter buffer is above its low mark, or
     *  until all are empty if force is set
     */
    private int processPackets(boolean force)
    {
        int packetCnt = 0;

        for ( ; ; )
        {
            boolean more = force
                ? (hasPackets(offerEndpoint) || hasPackets(answerEndpoint))
                : (isFilled(offerEndpoint) || isFilled(answerEndpoint));
            if (!more)
            {
                break;
            }

            // One packet from each direction; a missing one is null
            RtpPacket toOfferer = nextAudioPacket(offerEndpoint);
            RtpPacket toAnswerer = nextAudioPacket(answerEndpoint);

            if (toOfferer == null && toAnswerer == null)
            {
                continue;
            }

            if (offerFormat == null && !announceStreams(
                    toOfferer != null ? toOfferer : toAnswerer))
            {
                continue;
            }

            if (mixMedia)
            {
                packetCnt += mix(toOfferer, toAnswerer);
            }
            else
            {
                long timeNow = System.currentTimeMillis();
                if (toOfferer != null)
                {
                    EventListenerRegistrar.getInstance().notifyMedia(timeNow,
                        channelId, streamId, toOfferer.getPayload(), 1);
                    packetCnt++;
                }
                if (toAnswerer != null)
                {
                    EventListenerRegistrar.getInstance().notifyMedia(timeNow,
                        channelId, streamId + 1, toAnswerer.getPayload(), 1);
                    packetCnt++;
                }
            }
        }

        return packetCnt;
    }


    /**
     *  Mixes one packet of each direction (silence for a missing
     *  one) into one chunk of the mixed stream
     */
    private int mix(RtpPacket toOfferer, RtpPacket toAnswerer)
    {
        int packetCnt = 0;
        byte[] offerBuf = silenceBuffer;
        MediaFormat offerBufFormat = offerFormat;
        byte[] answerBuf = silenceBuffer;
        MediaFormat answerBufFormat = offerFormat;

        if (toOfferer != null)
        {
            offerSideFormat = sideFormat(offerSideFormat, toOfferer);
            offerBuf = toOfferer.getPayload();
            offerBufFormat = offerSideFormat;
            packetCnt++;
        }
        if (toAnswerer != null)
        {
            answerSideFormat = sideFormat(answerSideFormat, toAnswerer);
            answerBuf = toAnswerer.getPayload();
            answerBufFormat = answerSideFormat;
            packetCnt++;
        }

        byte[] mixBuf = MediaMixer.mixAudio(offerBuf, offerBufFormat,
            answerBuf, answerBufFormat, mixEncoder);

        long timeNow = System.currentTimeMillis();
        if (mixBuf != null)
        {
            EventListenerRegistrar.getInstance().notifyMedia(timeNow, channelId,
                streamId, mixBuf, 1);
        }
        else
        {
            logger.warn("Mixer did not produce any samples for channel: " +
                channelId);
            EventListenerRegistrar.getInstance().notifyMedia(timeNow, channelId,
                streamId, silenceBuffer, 3);
        }
        return packetCnt;
    }


    /**
     *  Format of one direction, taken again when its payload type changes
     */
    private MediaFormat sideFormat(MediaFormat current, RtpPacket packet)
    {
        MediaFormat mf = RtpMediaFormats.get(packet.getPayloadType());
        if (current != null && current.codec.equals(mf.codec))
        {
            return current;
        }
        mf.frameSize = packet.getPayload().length;
        return mf;
    }


    /**
     *  Announces the stream(s) with the format of the first audio packet.
     *  Returns false if the media cannot be recorded.
     */
    private boolean announceStreams(RtpPacket firstPacket)
    {
        MediaFormat mf = RtpMediaFormats.get(firstPacket.getPayloadType());
        mf.frameSize = firstPacket.getPayload().length;

        if (mixMedia)
        {
            mixEncoder = EncoderSelector.getInstance().getEncoder(mf.codec);
            if (mixEncoder == null)
            {
                logger.error("Cannot mix RTP/AVP stream " + streamId +
                    " for channel: " + channelId);
                return false;
            }
            silenceBuffer = Silence.get(firstPacket.getPayloadType(),
                mf.frameSize);
        }

        offerFormat = mf;
        long timeNow = System.currentTimeMillis();
        EventListenerRegistrar.getInstance().notifyNewStream(timeNow,
            channelId, streamId, offerFormat);
        if (!mixMedia)
        {
            answerFormat = RtpMediaFormats.get(firstPacket.getPayloadType());
            answerFormat.frameSize = mf.frameSize;
            EventListenerRegistrar.getInstance().notifyNewStream(timeNow,
                channelId, streamId + 1, answerFormat);
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("RTP/AVP stream " + streamId + " for channel " +
                channelId + " media format: " + mf.toString());
        }
        return true;
    }


    /**
     *  Takes the next packet of an endpoint if it carries audio of a known
     *  format; events, unknown payloads and jitter buffer gaps give null
     */
    private static RtpPacket nextAudioPacket(RtpAvpEndpoint endpoint)
    {
        if (!hasPackets(endpoint))
        {
            return null;
        }
        RtpPacket packet = null;
        try
        {
            packet = endpoint.getPacket();
        }
        catch (RtpException ex)
        {
            return null;
        }
        if (packet == null || packet.getPayload() == null ||
            packet.getPayload().length == 0)
        {
            return null;
        }
        if (RtpMediaFormats.get(packet.getPayloadType()) instanceof UnknownMediaFormat)
        {
            return null;
        }
        return packet;
    }


    private static boolean hasPackets(RtpAvpEndpoint endpoint)
    {
        return endpoint != null && endpoint.hasPackets();
    }


    /**
     *  True if the endpoint's jitter buffer is above its low mark
     */
    private static boolean isFilled(RtpAvpEndpoint endpoint)
    {
        return endpoint != null &&
            (endpoint.hasMidPacketCount() || endpoint.hasHighPacketCount());
    }


    /**
     *  Finds the endpoint of the side at the given signalling address, or
     *  else the one using the given RTP address; the offering side if neither
     *  tells
     */
    private RtpAvpEndpoint findEndpoint(InetSocketAddress endpointAddress,
        InetSocketAddress rtpAddress)
    {
        boolean offerMatch = offerEndpoint != null &&
            offerEndpoint.getEndpointAddress().equals(endpointAddress);
        boolean answerMatch = answerEndpoint != null &&
            answerEndpoint.getEndpointAddress().equals(endpointAddress);

        if (offerMatch && !answerMatch)
        {
            return offerEndpoint;
        }
        if (answerMatch && !offerMatch)
        {
            return answerEndpoint;
        }
        if (answerEndpoint != null &&
            answerEndpoint.getRtpAddress().equals(rtpAddress))
        {
            return answerEndpoint;
        }
        return offerEndpoint != null ? offerEndpoint : answerEndpoint;
    }


    private static InetSocketAddress getRtpAddress(SdpMediaStreamDescriptor msd)
    {
        return new InetSocketAddress(msd.getRtpAddress(), msd.getRtpPort());
    }


    /**
     *  True if the side of this descriptor will not receive media
     */
    private static boolean isOnHold(SdpMediaStreamDescriptor msd)
    {
        if (msd.getRtpPort() == 0 || "0.0.0.0".equals(msd.getRtpAddress()))
        {
            return true;
        }
        Enumeration attributes = msd.getAttributes();
        while (attributes.hasMoreElements())
        {
            String attribute = (String) attributes.nextElement();
            if ("sendonly".equals(attribute) || "inactive".equals(attribute))
            {
                return true;
            }
        }
        return false;
    }
}
