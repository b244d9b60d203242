package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.MediaProcessor;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Implements a media processor to convert RTP packets to audio media chunks
 *  and to forward the resulting chunks to the media sinks registered with the
 *  notification system.
 *
 *  RTP packets are received from a channel's RTP stream. RTP packets
 *  carrying named events and tones are forwarded to the event listener. The
 *  rest of RTP packets are converted to audio media chunks.
 */
public class RtpStreamMediaProcessor extends MediaProcessor
{
    // ------------------------------------------------------------------------
    //                      P R I V A T E   D A T A
    // ------------------------------------------------------------------------

    private boolean       isProcessing;
    private boolean       isRecording;
    private int           processedPacketCnt;

    
    // RTP Stream and auxiliary values
    private RtpStream     rtpStream;
    /**
     * -1 never equals a real RTP payload type, which is 0 to 127, so an unset type routes no
     * packets to the event listener.
     */
    private int           eventsPayloadType;
    private int           namedEventPayloadType;
    private int           toneEventPayloadType;
    private RtpEventListener eventListener;

    // RTP stream media format
    private MediaFormat   mediaFormat;

    // Last valid RTP packet
    private RtpPacket     lastRtpPacket;

    // Timestamp of last valid RTP packet
    private long          lastRtpTimeStamp;

    // Silence sample
    private byte[]        silenceBuffer;

    // Obtain a module specific logger
    private static Logger logger =
        LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");


    // ------------------------------------------------------------------------
    //                           C O N S T R U C T O R S
    // ------------------------------------------------------------------------

    /**
     *  Creates a RTP stream processor for this channel
     */
    public RtpStreamMediaProcessor(int channel)
    {
        super(null, channel);

        // Log module starts
        logger.info("RTP Stream Media Processor for channel " + channel +
            " starting.");
        
        // Initialize member variables sequentially
        isProcessing = false;
        isRecording = false;
        processedPacketCnt = 0;
        rtpStream = null;
        eventsPayloadType = -1;
        namedEventPayloadType = -1;
        toneEventPayloadType = -1;
        eventListener = null;
        mediaFormat = null;
        lastRtpPacket = null;
        lastRtpTimeStamp = 0;
        silenceBuffer = null;

        // Log module is ready
        logger.info("RTP Stream Media Processor for channel " + channel +
            " is ready.");
    }
    
    
    // ------------------------------------------------------------------------
    //                             P U B L I C   A P I
    // ------------------------------------------------------------------------

    /**
     *  Sets an RTP event listener
     */
    public void setEventListener(RtpEventListener listener)
    {
        eventListener = listener;
    }
    

    /**
     *  Resets an RTP stream processor
     */
    public void reset()
    {
        // Cannot reset processor while processing and recording
        if (isProcessing && isRecording)
        {
            // Reset is refused only while both flags are set. With just one of them active, the
            // stream and media format may be cleared. The event listener is kept.
            throw new IllegalStateException(
                "Cannot reset medpro while processing and recording");
        }
        
        // Reset member attributes
        processedPacketCnt = 0;
        rtpStream = null;
        eventsPayloadType = -1;
        namedEventPayloadType = -1;
        toneEventPayloadType = -1;
        mediaFormat = null;
        lastRtpPacket = null;
        silenceBuffer = null;
    }


    /**
     *  Sets an RTP Stream
     *
     *  @param  rtpStream            RTP stream to use
     *  @param  eventsPayloadType     Events payload type
     *  @param  namedEventPayloadType Named events payload type
     *  @param  toneEventPayloadType  Audio tones payload type.
     */
    public void setStream(RtpStream rtpStream, int eventsPayloadType,
        int namedEventPayloadType, int toneEventPayloadType)
    {
        // Cannot set stream while processing and recording
        if (isProcessing && isRecording)
        {
            // The same rule as reset applies: the stream may be swapped only while processing and
            // recording are not both active.
            throw new IllegalStateException(
                "Cannot set stream while medpro processing and recording");
        }
        
        this.rtpStream = rtpStream;
        this.eventsPayloadType = eventsPayloadType;
        this.namedEventPayloadType = namedEventPayloadType;
        this.toneEventPayloadType = toneEventPayloadType;
    }
    

    /**
     *  Handles a joined media sink
     *
     *  @param  mediaSink   Joined media sink
     */
    public void handleMediaSinkJoined(MediaSink mediaSink)
    {
        // Ignore if processing and recording is not active or if this media
        // format is not known
        if (isProcessing && isRecording && mediaFormat != null)
        {
            // A sink joining mid-stream gets the same stream-start call that the registrar sent to
            // existing sinks in startPacketProcessing. Without a known format nothing was
            // announced, so nothing is sent.
            mediaSink.handleNewStream(System.currentTimeMillis(), channelId,
                0, mediaFormat);
        }
    }


    /**
     *  Handles a left media sink
     *
     *  @param  mediaSink   Left media sink
     */
    public void handleMediaSinkLeft(MediaSink mediaSink)
    {
        // Ignore if processing and recording is not active or if this media
        // format is not known
        if (isProcessing && isRecording && mediaFormat != null)
        {
            // This mirrors the join: a terminate is sent only when a start could have been sent.
            mediaSink.handleTerminateStream(System.currentTimeMillis(),
                channelId, 0);
        }
    }
    
    
    /**
     *  Start recording media
     */
    public void startRecording()
    {
        if (!isRecording)
        {
            // Packet processing begins only once both flags are set. Whichever of startRecording
            // and startProcessing comes second calls startPacketProcessing.
            isRecording = true;
            
            // Start processing if processing is already enabled
            if (isProcessing)
            {
                startPacketProcessing();
            }
        }
    }

    
    /**
     *  Stop recording media
     */
    public void stopRecording()
    {
        if (isRecording)
        {
            // Unlike stopProcessing, buffered packets are not drained here. A terminate is sent
            // only if a stream was announced, meaning the media format is known.
            isRecording = false;

            // If processing, notify terminations to the listeners
            if (isProcessing && mediaFormat != null)
            {
                // Notify processing termination
                EventListenerRegistrar.getInstance().notifyTerminateStream(
                    System.currentTimeMillis(), channelId, 0);
            }
        }
    }


    /**
     *  Starts media processing
     */
    public void startProcessing()
    {
        if (!isProcessing)
        {
            isProcessing = true;
            
            // Start recording if recording is already enabled
            if (isRecording)
            {
                startPacketProcessing();
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("Media processing enabled for channel: " +
                    Integer.toString(channelId));
            }
        }
    }


    /**
     *  Stops media processing
     */
    public void stopProcessing()
    {
        if (isProcessing)
        {
            // The flag is cleared before draining, so a concurrent processMedia call returns early
            // instead of reading the same queue.
            isProcessing = false;

            // Process any remaining buffered packets if recording
            if (isRecording)
            {
                // Force mode empties the queue completely, so buffered audio reaches the sinks
                // before the terminate notification.
                processBufferedPackets(true);

                // If processing, notify terminations to the listeners
                if (mediaFormat != null)
                {
                    // Notify processing termination
                    EventListenerRegistrar.getInstance().notifyTerminateStream(
                        System.currentTimeMillis(), channelId, 0);
                }
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("Media processing terminated for channel: " +
                    Integer.toString(channelId));
            }
        }
    }


    /**
     *  Processes queued RTP packets and converts them to media chunks. Uses
     *  this channel's RTP stream as the source.
     */
    public void processMedia()
    {
        // Ignore if neither recording nor processing is enabled or if this
        // stream has less than mid buffering count RTP packets
        if (!isProcessing || !isRecording || rtpStream == null ||
            (!rtpStream.hasMidPacketCount() &&
             !rtpStream.hasHighPacketCount()))
        {
            // Returning until the mid count is reached lets the stream build a jitter reserve
            // before any packet is played.
            return;
        }
        
        // Process buffered packets
        processedPacketCnt += processBufferedPackets(false);
    }
    
    
    /**
     *  Returns true if processing and recording are active and no packets
     *  were processed since the last call, false otherwise
     */
    public boolean isQuiet()
    {
        // If no samples were processed, resets the processed packets count
        // and returns true
        boolean quiet = isProcessing && isRecording &&
            (processedPacketCnt == 0);

        // Reset processed packet count
        processedPacketCnt = 0;
        
        // Each call clears the counter, so the result covers only the interval since the previous
        // call. Substituted frames for missing packets are not counted, so a stream with only gaps
        // reports quiet.
        return quiet;
    }
    
    
    // ------------------------------------------------------------------------
    //                    I N T E R N A L   F U N C T I O N S
    // ------------------------------------------------------------------------

    /**
     *  Starts packet processing for the RTP stream. Obtains and tests media
     *  format and, if valid, registers this media stream with the notification
     *  system.
     */
    private void startPacketProcessing()
    {
        // Ignore if RTP stream or packets are missing
        if (rtpStream == null || !rtpStream.hasPackets())
        {
            // On any early return here, mediaFormat stays null unless it was set earlier.
            // processBufferedPackets then dequeues and discards packets, and this class never
            // retries format detection.
            logger.error("Cannot start RTP stream processing without stream " +
                "or packets");
            return;
        }

        // Peek first packet in the queue to obtain payload type
        RtpPacket firstRtpPacket = null;
        try
        {
            // Peeking leaves the first packet in the queue, so it is still played by
            // processBufferedPackets.
            firstRtpPacket = rtpStream.peekPacket();
        }
        catch (RtpException ex)
        {
            logger.error("Cannot start RTP stream processing without at " +
                "least one packet", ex);
            return;
        }
        
        if (firstRtpPacket == null)
        {
            logger.error("Cannot start RTP stream processing without at " +
                "least one packet");
            return;
        }

        // Map payload type to media format
        mediaFormat = RtpMediaFormats.get(firstRtpPacket.getPayloadType());
        if (mediaFormat instanceof UnknownMediaFormat)
        {
            // Unknown media format
            logger.warn("RTP Stream " + rtpStream.getStreamId() +
                " carries RTP packets with unsupported payload\n" +
                firstRtpPacket.toString());
            // A null format makes later passes drop every packet and prevents any new-stream or
            // terminate notification.
            mediaFormat = null;
            return;
        }

        // Set frame size from the first packet's payload length
        mediaFormat.frameSize = firstRtpPacket.getPayload().length;
        
        // Reset processed packet counter, last valid packet and silence buffer
        processedPacketCnt = 0;
        lastRtpPacket = null;
        lastRtpTimeStamp = 0;
        // The silence frame has the same length as a real frame. Substituted frames therefore keep
        // the sinks' frame size constant.
        silenceBuffer = Silence.get(firstRtpPacket.getPayloadType(),
            mediaFormat.frameSize);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("RTP Stream " + rtpStream.getStreamId() +
                " media format: " + mediaFormat.toString());
        }

        // Notify all recipients that a new stream is being processed
        EventListenerRegistrar.getInstance().notifyNewStream(
            System.currentTimeMillis(), channelId, 0, mediaFormat);
    }
    
    
    /**
     *  Processes buffered packets until the stream is empty if force is set
     *  to true, otherwise until the stream reaches its low packet count.
     *  Returns the number of media packets processed.
     */
    private int processBufferedPackets(boolean force)
    {
        boolean doneProcessing = false;
        int packetCnt = 0;
        
        // Process packet after packet until done or no packet is available
        for ( ; ; )
        {
            // Set force termination criteria
            if (force)
            {
                // In force mode the loop runs until the queue is empty. Otherwise it stops at the
                // low count and keeps a reserve for the next pass.
                doneProcessing = !rtpStream.hasPackets();
            }
            else
            {
                doneProcessing = rtpStream.hasLowPacketCount();
            }
            
            // Stop looping if done processing
            if (doneProcessing)
            {
                break;
            }
            
            // Process next packet in queue
            RtpPacket rtpPacket = null;
            try
            {
                // A null result is treated as a missing frame. An RtpException ends the pass and
                // returns the count so far.
                rtpPacket = rtpStream.getPacket();
            }
            catch (RtpException ex)
            {
                return packetCnt;
            }

            // Ignore if no media format is available
            if (mediaFormat == null)
            {
                // Packets are still dequeued while the format is unknown, so the queue does not
                // grow without bound.
                continue;
            }
            
            // Get next RTP packet audio samples
            long timeNow = System.currentTimeMillis();
            // For a gap, the last valid frame is repeated once, and any further consecutive gaps
            // get silence frames. None of these frames is counted in packetCnt.
            if (rtpPacket == null)
            {
                // Play last packet
                if (lastRtpPacket == null)
                {
                    // Play silence
                    EventListenerRegistrar.getInstance().notifyMedia(timeNow,
                        channelId, 0, silenceBuffer, 2);
                }
                else
                {
                    // Play last packet and reset last valid packet
                    EventListenerRegistrar.getInstance().notifyMedia(timeNow,
                        channelId, 0, lastRtpPacket.getPayload(), 1);
                    lastRtpPacket = null;
                }

                // Adjust reference timestamp for the next missing frame,
                // accumulating frame size
                lastRtpTimeStamp += mediaFormat.frameSize;
                // Advancing the reference timestamp by one frame per substituted frame keeps the
                // marker-bit gap calculation below from filling the same interval twice.
                continue;
            }

            // Forward events, named events and tones to the event listener
            if (rtpPacket.getPayloadType() == namedEventPayloadType ||
                rtpPacket.getPayloadType() == toneEventPayloadType ||
                rtpPacket.getPayloadType() == eventsPayloadType)
            {
                // Forward packet to event listener if available
                if (eventListener != null)
                {
                    // Event packets are neither counted nor played, and they do not move
                    // lastRtpTimeStamp.
                    eventListener.handleRtpEvent(rtpPacket);
                }
                // Restart loop. doneProcessing will indicate if the
                // termination criteria has been met
                continue;
            }

            // Ignore if payload is missing
            if (rtpPacket.getPayload() == null)
            {
                continue;
            }
            
            // Process one valid packet received
            packetCnt++;
            
            // Add missing frames if this is a marker bit packet and a previous
            // packet has been played
            if (rtpPacket.isMark() && lastRtpTimeStamp > 0)
            {
                // Add missing frames
                int missedFrames = (int)
                    ((rtpPacket.getTimeStamp() - lastRtpTimeStamp) /
                     mediaFormat.frameSize);

                // Example: last timestamp 1000, marker packet at 1640, frame size 160 gives (1640
                // - 1000) / 160 = 4 silence frames.
                if (logger.isDebugEnabled())
                {
                    logger.debug("RTP Stream " + rtpStream.getStreamId() +
                        " adding missed frames on mark: " + missedFrames);
                }

                // A zero or negative count, for example when the timestamp went backwards, inserts
                // nothing.
                while (missedFrames > 0)
                {
                    // Play silence
                    EventListenerRegistrar.getInstance().notifyMedia(timeNow,
                        channelId, 0, silenceBuffer, 2);
                    --missedFrames;
                }
            }
            
            // Play packet and set as last valid one and update last RTP
            // timestamp
            lastRtpTimeStamp = rtpPacket.getTimeStamp();
            // Silence frames inserted for this packet share its timeNow, so they carry the same
            // notification time.
            EventListenerRegistrar.getInstance().notifyMedia(timeNow,
                channelId, 0, rtpPacket.getPayload(), 1);
            // The packet is kept so that it can be repeated once if the next slot is empty.
            lastRtpPacket = rtpPacket;
        }
        
        // Return packet count
        return packetCnt;
    }
}
