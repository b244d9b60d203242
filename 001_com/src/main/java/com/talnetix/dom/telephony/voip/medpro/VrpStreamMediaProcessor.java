package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.MediaProcessor;
import com.dorlatro.protocol.rtp.JitterBuffer;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage media streams from VoIP calls using VRP.
 * The class encapsulates all data/objects associated with media
 * stream retrieval/processing from a VRP channel.
 * 
 */
public class VrpStreamMediaProcessor extends MediaProcessor
{
    /**
     * Media only flows while both isProcessing and isRecording are true. Most notifications check
     * both flags.
     */
    private boolean isProcessing;               // processing status
    private boolean isRecording;                // recording status
    private boolean isOverrideInUse;            // override stream status
    private int processedPacketCnt;             // VoIP processed packet counter

    /**
     * A value of -1 means no packet has arrived yet. It makes the first measured silence time
     * zero.
     */
    private long lastPacketTimestamp;           // last packet arrived time stamp
    private long lastMainPacketTimestamp;       // last main packet arrived time stamp
    private long lastOverridePacketTimestamp;   // last override packet arrived time stamp

    private JitterBuffer mainJitterBuffer;          // VoIP main packet jitter buffer
    private JitterBuffer overrideJitterBuffer;      // VoIP override packet jitter buffer
    private MediaFormat mediaFormat;
    /**
     * Stays 0 until startPacketProcessing has seen a main packet. Until then every "packetTime *
     * 5" gap test passes whenever any time has elapsed.
     */
    private long packetTime;                    // VoIP packet time in millisec
    /**
     * Holds one packet's worth of silence for the current format. It is null until the format is
     * known.
     */
    private byte[] silenceBuffer;               // silent VoIP packet

    private RtpPacket lastMainRtpPacket;        // last RTP packet successfully processed
    private RtpPacket lastOverrideRtpPacket;    // last RTP packet successfully processed

    private static final int MAIN_STREAM_ID = 0;
    private static final int OVERRIDE_STREAM_ID = 1;

    /**
     * Instantiates a new mediaProcessor object for the specified channel ID.
     * Upon instantiation, the object is ready for processing. Note that processing
     * may not be enabled until the corresponding RTP socket connects.
     * 
     * @param channelId unique ID to identify the VoIP channel in the medpro pool
     */
    public VrpStreamMediaProcessor(int channelId)
    {
        super(null, channelId);

        logger.info("VRP Stream Media Processor for channel "
                + channelId + " starting.");

        isProcessing = false;
        isRecording = false;
        isOverrideInUse = false;

        processedPacketCnt = 0;
        lastPacketTimestamp = -1;
        lastMainPacketTimestamp = -1;
        lastOverridePacketTimestamp = -1;

        mainJitterBuffer = new JitterBuffer();
        overrideJitterBuffer = new JitterBuffer();
        mediaFormat = null;
        packetTime = 0;
        silenceBuffer = null;

        lastMainRtpPacket = null;
        lastOverrideRtpPacket = null;

        logger.info("VRP Stream Media Processor for channel "
                + channelId + " is ready.");
    }


    /**
     * Resets the state of this medpro pending re-use for a new stream.
     * This method should be called prior to re-using a medpro which
     * has been terminated to clear out any residual media/streams
     * from the prior use of the medpro. This method is designed
     * to be used when re-using a medpro from a pool.
     */
    @Override
    public void reset()
    {
        // Refuses to reset while media may still be flowing to sinks. Either stopProcessing or
        // stopRecording must come first.
        if (isProcessing && isRecording)
        {
            throw new IllegalStateException("Cannot reset medpro while processing and recording");
        }

        // Only the main buffer's counters are logged. They are read before reset clears them.
        if ((mainJitterBuffer.getOverflowPacketCount() > 0)
                || (mainJitterBuffer.getEarlyPacketCount() > 0))
        {
            logger.warn("Jitter buffer problem -> VRP Stream, overflow packets: "
                        + mainJitterBuffer.getOverflowPacketCount()
                        + ", early packets: "
                        + mainJitterBuffer.getEarlyPacketCount());
        }

        // isProcessing and isRecording are left untouched, so a pooled medpro keeps its start and
        // stop state across reuse.
        isOverrideInUse = false;
        processedPacketCnt = 0;
        lastPacketTimestamp = -1;
        lastMainPacketTimestamp = -1;
        lastOverridePacketTimestamp = -1;

        mainJitterBuffer.reset();
        overrideJitterBuffer.reset();
        mediaFormat = null;
        packetTime = 0;
        silenceBuffer = null;

        lastMainRtpPacket = null;
        lastOverrideRtpPacket = null;
    }

    /**
     * Routes an incoming packet to the main or the override stream.
     * 
     * Packets with the main stream's SSRC (or any packet while no main SSRC
     * is known yet) go to the main stream. Packets with the override stream's
     * SSRC go to the override stream. A packet with an unknown SSRC is treated
     * as a new main stream if no packet arrived for more than five packet
     * times, otherwise as a new override stream.
     */
    public void processPacket(RtpPacket rtpPacket)
    {
        long currentTimestamp = System.currentTimeMillis();
        // Measures the gap since the last packet on either stream. The main and override helpers
        // track their own gaps separately.
        long silenceTime = (lastPacketTimestamp < 0)
                           ? 0
                           : currentTimestamp - lastPacketTimestamp;

        lastPacketTimestamp = currentTimestamp;

        // An SSRC of -1 means the main jitter buffer has not accepted a packet yet.
        long mainSsrc = mainJitterBuffer.getSsrc();

        // process the main stream if no SSRC is known yet or it matches

        if (mainSsrc == -1 || rtpPacket.getSsrcIdentifier() == mainSsrc)
        {
            processMainPacket(rtpPacket, currentTimestamp);
            return;
        }

        long overrideSsrc = overrideJitterBuffer.getSsrc();

        // always process the override if already established

        if (rtpPacket.getSsrcIdentifier() == overrideSsrc)
        {
            processOverridePacket(rtpPacket, currentTimestamp);
            return;
        }

        // process the main stream based on a new SSRC

        if (silenceTime > packetTime * 5)
        {
            processMainPacket(rtpPacket, currentTimestamp);
            return;
        }

        // we assume a subsequent override stream, process via the override logic

        processOverridePacket(rtpPacket, currentTimestamp);
    }


    /**
     * Process the rtp packet from the main stream.
     * 
     * @param rtpPacket the packet from the main stream
     * @param timeStamp the current system time
     */
    private void processMainPacket(RtpPacket rtpPacket, long timeStamp)
    {
        // The silence measured here is on the main stream alone. It sizes the silence padding
        // placed before a new main stream.
        long silenceTime = (lastMainPacketTimestamp < 0)
                           ? 0
                           : timeStamp - lastMainPacketTimestamp;

        lastMainPacketTimestamp = timeStamp;

        long currentSsrc = mainJitterBuffer.getSsrc();

        // notify immediately if a new stream has started

        if (currentSsrc != -1 && rtpPacket.getSsrcIdentifier() != currentSsrc)
        {
            if (logger.isDebugEnabled())
                logger.debug("VRP Stream " + channelId + " new SSRC: "
                             + rtpPacket.getSsrcIdentifier());

            // distribute all queued packets from the prior main stream

            while (!mainJitterBuffer.isEmpty())
            {
                // Each pass drains one main packet and, when an override is active, one override
                // packet. This keeps the two streams aligned in time.
                processedPacketCnt += processMainBufferedMedia();

                if (isOverrideInUse)
                {
                    processedPacketCnt += processBufferedOverrideMedia();
                }
            }

            mainJitterBuffer.reset();
            // The new SSRC's first packet is queued before the silence goes out. It is released
            // later by the normal buffered processing.
            mainJitterBuffer.add(rtpPacket);

            // no silence can be sized until the packet time is known

            if (packetTime == 0)
                return;

            // prefix the new stream with any required silence

            int packetCnt = (int) (silenceTime / packetTime);
            long reminderTime = silenceTime % packetTime;

            // round up if we're at the half way point to avoid silence holes in clipping
            
            if (reminderTime >= packetTime / 2)
                packetCnt++;

            if (logger.isDebugEnabled())
                logger.debug("VRP Stream " + channelId + " silent for " + silenceTime
                             + "ms. Inserting " + packetCnt + " packets");

            for (int idx = 0; idx < packetCnt; idx++)
            {
                long timeNow = System.currentTimeMillis();          // notify timeStamp

                // The final argument is 2 for inserted silence and 1 for real or repeated payloads
                // throughout this class.
                EventListenerRegistrar.getInstance().notifyMedia(
                        timeNow,
                        channelId,
                        MAIN_STREAM_ID,
                        silenceBuffer,
                        2);
                
                // keep the override stream in step with the inserted silence
                
                if (isOverrideInUse)
                {
                    processedPacketCnt += processBufferedOverrideMedia();
                }
            }

            return;
        }

        // not a new stream, just queue the packet

        mainJitterBuffer.add(rtpPacket);
    }


    /**
     * Process the rtp packet from the override stream.
     * 
     * @param rtpPacket the packet from the override stream
     * @param timeStamp the current system time
     */
    private void processOverridePacket(RtpPacket rtpPacket, long timeStamp)
    {
        // if the override stream is not established, set up an override
        // stream and queue this initial packet for processing

        if (!isOverrideInUse)
        {
            if (logger.isDebugEnabled())
                logger.debug("VRP Stream " + channelId + " first override SSRC: "
                             + rtpPacket.getSsrcIdentifier());

            // distribute all queued packets from the main stream

            while (!mainJitterBuffer.isEmpty())
            {
                processedPacketCnt += processMainBufferedMedia();
            }

            // mediaFormat may still be null here if no main packet has set up the format yet.
            EventListenerRegistrar.getInstance().notifyNewStream(
                    System.currentTimeMillis(),
                    channelId,
                    OVERRIDE_STREAM_ID,
                    mediaFormat);

            overrideJitterBuffer.add(rtpPacket);
            lastOverridePacketTimestamp = timeStamp;
            isOverrideInUse = true;

            return;
        }

        // here, the override stream is already established
        // process a new stream by comparing the SSRC

        long silenceTime = (timeStamp - lastOverridePacketTimestamp);
        lastOverridePacketTimestamp = timeStamp;
        long currentSsrc = overrideJitterBuffer.getSsrc();

        // same override SSRC

        if (rtpPacket.getSsrcIdentifier() == currentSsrc)
        {
            // a long gap means the override SSRC is being reused for a new stream

            if (silenceTime > packetTime * 5)
            {
                if (logger.isDebugEnabled())
                    logger.debug("VRP Stream " + channelId + " reused override SSRC: "
                                 + rtpPacket.getSsrcIdentifier());

                // distribute all queued packets from both streams up to the new SSRC

                while (!mainJitterBuffer.isEmpty())
                {
                    processedPacketCnt += processMainBufferedMedia();
                    processedPacketCnt += processBufferedOverrideMedia();
                }

                overrideJitterBuffer.reset();                
            }
            
            overrideJitterBuffer.add(rtpPacket);

            return;
        }

        // here, this is a new override stream
        // distribute all queued packets from the main stream
        // and reset the override stream queue

        if (logger.isDebugEnabled())
            logger.debug("VRP Stream " + channelId + " subsequent override SSRC: "
                         + rtpPacket.getSsrcIdentifier());

        while (!mainJitterBuffer.isEmpty())
        {
            processedPacketCnt += processMainBufferedMedia();
            processedPacketCnt += processBufferedOverrideMedia();
        }

        overrideJitterBuffer.reset();
        overrideJitterBuffer.add(rtpPacket);
    }


    /**
     * Method to get notified when a <b>MediaSink</b> joins the
     * list of sinks for this medpro.
     * 
     * @param sink the MediaSink that joined
     */
    @Override
    public void handleMediaSinkJoined(MediaSink sink)
    {
        if (isProcessing && isRecording)
        {
            // New or leaving sinks get stream events only once the format is known. The override
            // stream is announced after the main one and terminated before it.
            if (mediaFormat != null)
            {
                sink.handleNewStream(
                        System.currentTimeMillis(),
                        channelId,
                        MAIN_STREAM_ID,
                        mediaFormat);

                if (isOverrideInUse)
                {
                    sink.handleNewStream(
                            System.currentTimeMillis(),
                            channelId,
                            OVERRIDE_STREAM_ID,
                            mediaFormat);
                }
            }
        }
    }


    /**
     * Method to get notified when a <b>MediaSink</b> leaves the
     * list of sinks for this medpro.
     * 
     * @param sink the MediaSink that left
     */
    @Override
    public void handleMediaSinkLeft(MediaSink sink)
    {
        if (isProcessing && isRecording)
        {
            if (mediaFormat != null)
            {
                if (isOverrideInUse)
                {
                    sink.handleTerminateStream(
                            System.currentTimeMillis(),
                            channelId,
                            OVERRIDE_STREAM_ID);
                }

                sink.handleTerminateStream(
                        System.currentTimeMillis(),
                        channelId,
                        MAIN_STREAM_ID);
            }
        }
    }


    /**
     * Starts media recording causing the <b>MediaSink</b> to get notified.
     */
    @Override
    public void startRecording()
    {
        if (!isRecording)
        {
            isRecording = true;

            // new stream notifications are sent once the media format
            // is known from the first processed packet
        }
    }


    /**
     * Stops media recording causing the <b>MediaSink</b> to get notified.
     */
    @Override
    public void stopRecording()
    {
        // only terminate streams if processing

        if (isRecording)
        {
            isRecording = false;

            // Streams were only announced if processing had determined a format, so termination is
            // sent only in that case.
            if (isProcessing && mediaFormat != null)
            {
                if (isOverrideInUse)
                {
                    EventListenerRegistrar.getInstance().notifyTerminateStream(
                            System.currentTimeMillis(),
                            channelId,
                            OVERRIDE_STREAM_ID);
                }

                EventListenerRegistrar.getInstance().notifyTerminateStream(
                        System.currentTimeMillis(),
                        channelId,
                        MAIN_STREAM_ID);

                // the jitter buffers are not emptied here
            }
        }
    }


    /**
     * Starts media event processing.
     */
    @Override
    public void startProcessing()
    {
        if (!isProcessing)
        {
            isProcessing = true;

            if (logger.isDebugEnabled())
                logger.debug("Media processing enabled for channel: "
                             + Integer.toString(channelId));
        }
    }


    /**
     * Stops media event processing.
     */
    @Override
    public void stopProcessing()
    {
        if (isProcessing)
        {
            isProcessing = false;

            // flush and notify all sinks that the streams have ended if recording

            if (isRecording)
            {
                // Flushes every queued packet before the termination events, so sinks receive all
                // media first.
                processBufferedMedia(true);

                if (mediaFormat != null)
                {
                    if (isOverrideInUse)
                    {
                        EventListenerRegistrar.getInstance().notifyTerminateStream(
                                System.currentTimeMillis(),
                                channelId,
                                OVERRIDE_STREAM_ID);

                    }

                    EventListenerRegistrar.getInstance().notifyTerminateStream(
                            System.currentTimeMillis(),
                            channelId,
                            MAIN_STREAM_ID);
                }
            }

            if (logger.isDebugEnabled())
                logger.debug("Media processing terminated for channel: "
                             + Integer.toString(channelId));
        }
    }


    /**
     * The main processing mechanism, to be called when new VoIP media packets arrive.
     * Must be invoked by an external process such as a thread.
     */
    @Override
    public void processMedia()
    {
        // nothing to do unless both processing and recording

        if ((!isProcessing) || (!isRecording))
        {
            return;
        }

        // if the stream has not formally started, get the media format and start

        if (mediaFormat == null)
        {
            // The format is taken lazily from the first queued main packet. Processing returns
            // until a usable packet yields a format.
            startPacketProcessing();
            if (mediaFormat == null)
                return;
        }

        // process VoIP media here dependent on the buffer status

        if (mainJitterBuffer.isMidFull() || mainJitterBuffer.isHighFull())
        {
            processedPacketCnt += processBufferedMedia(false);
        }
    }


    /**
     * Indicates if the media associated with this medpro is quiet or not
     * 
     * @return true if the media is quiet (no packet in this stream), else false
     */
    public boolean isQuiet()
    {
        // A read-and-clear check: the counter resets on every call, so each call covers only the
        // period since the previous one.
        boolean packetsProcessed = (isProcessing && isRecording && processedPacketCnt == 0);
        processedPacketCnt = 0;

        return packetsProcessed;
    }


    /**
     * Determines the media format and packet timing from the first packet
     * and resets processing status. This method must be called before we
     * can start processing packets so we are connected to a sink(s).
     */
    private void startPacketProcessing()
    {
        // try to peek at the next packet to determine how to process media
        // we have to check here as the packet we peek at first may be bogus

        RtpPacket rtpPacket = null;

        try
        {
            rtpPacket = mainJitterBuffer.peek();
        }
        catch (RtpException e)
        {
            return;         // try again later
        }

        if (rtpPacket == null)
            return;         // safety check if something went wrong

        // A packet with no payload cannot size the frame. It is removed so the next call can try
        // the following packet.
        if (rtpPacket.getPayload() == null)
        {
            // remove the bogus packet

            try
            {
                mainJitterBuffer.get();
            }
            catch (RtpException e)
            {
            }

            return;
        }

        // set up the media format from the packet payload type

        if (rtpPacket.getPayloadType() == RtpMediaFormats.PCMU)
        {
            mediaFormat = new PcmuMediaFormat();
            mediaFormat.frameSize = rtpPacket.getPayload().length;
            // Packet time in ms is frame size times 1000 divided by sample rate. For example, 160
            // bytes at 8000 Hz gives 20 ms.
            packetTime = (int) (((mediaFormat.frameSize * 1000) / mediaFormat.sampleRate));
            silenceBuffer = Silence.get(rtpPacket.getPayloadType(), mediaFormat.frameSize);
        }
        else if (rtpPacket.getPayloadType() == 100)
        {
            mediaFormat = new AmbeVrpMediaFormat();
            packetTime = 60;
            // Payload type 100 uses a fixed 60 ms packet time and 24 zero bytes of silence, rather
            // than sizes taken from the packet.
            silenceBuffer = new byte[24];
            Arrays.fill(silenceBuffer, (byte)0x00);
        }
        else
        {
            logger.warn("Unknown VRP payload type\n" + rtpPacket.toString());
            mediaFormat = null;
            return;
        }

        // Clears any repeat state left from packets processed before the format was set.
        processedPacketCnt = 0;
        lastMainRtpPacket = null;
        lastOverrideRtpPacket = null;

        // notify all sinks that recording has started

        if (logger.isDebugEnabled())
            logger.debug("VRP Stream " + channelId + " media format: "
                         + mediaFormat.toString());

        EventListenerRegistrar.getInstance().notifyNewStream(
                System.currentTimeMillis(),
                channelId,
                MAIN_STREAM_ID,
                mediaFormat);
    }


    /**
     * Reads the buffered incoming VoIP media packets, and notifies all registered sources.
     * The number of buffered packets read is dependent on the jitter buffer settings.
     * 
     * @param flush if true, empties the buffers, else reads until the main buffer is low
     * @return the number of packets read. This number is used to determine the mode of the system
     */
    private int processBufferedMedia(boolean flush)
    {
        int packetCnt = 0;
        boolean doneProcessing = false;

        while (true)
        {
            if (flush)
                doneProcessing = mainJitterBuffer.isEmpty();
            else
                doneProcessing = mainJitterBuffer.isLowFull();

            if (doneProcessing)
                break;

            packetCnt += processMainBufferedMedia();

            if (isOverrideInUse)
            {
                packetCnt += processBufferedOverrideMedia();
            }
        }

        // when flushing, drain the override stream too, padding the main stream with silence

        if (isOverrideInUse && flush)
        {
            while (true)
            {
                if (overrideJitterBuffer.isEmpty())
                {
                    return packetCnt;
                }
                else
                {
                    EventListenerRegistrar.getInstance().notifyMedia(
                            System.currentTimeMillis(),
                            channelId,
                            MAIN_STREAM_ID,
                            silenceBuffer,
                            2);

                    packetCnt += processBufferedOverrideMedia();
                }
            }
        }

        return packetCnt;
    }


    /**
     * Reads the main stream's next buffered packet, and notifies
     * all registered sources.
     * 
     * @return the number of packets read
     */
    private int processMainBufferedMedia()
    {
        int packetCnt = 0;

        // read the next queued VoIP packet

        RtpPacket rtpPacket = null;

        try
        {
            // The packet is taken from the buffer before the mediaFormat check, so anything read
            // while the format is unknown is dropped.
            rtpPacket = mainJitterBuffer.get();
        }
        catch (RtpException e)
        {
            return packetCnt;
        }

        // if no media format, no packet has been released so far (not yet final)

        if (mediaFormat == null)
        {
            return packetCnt;
        }

        // note that we dont test the packet sequence as we cannot guarantee
        // the state of our peer (at any given point we may have multiple streams
        // interrupted by an override message or multiple override messages)

        long timeNow = System.currentTimeMillis();      // notify timeStamp

        // A null get means the buffer underflowed. The last payload is repeated once, and silence
        // fills any further gaps.
        if (rtpPacket == null)
        {
            if (lastMainRtpPacket == null)
            {
                EventListenerRegistrar.getInstance().notifyMedia(
                        timeNow,
                        channelId,
                        MAIN_STREAM_ID,
                        silenceBuffer,
                        2);
            }
            else
            {
                EventListenerRegistrar.getInstance().notifyMedia(
                        timeNow,
                        channelId,
                        MAIN_STREAM_ID,
                        lastMainRtpPacket.getPayload(),
                        1);
                
                // zero out last packet to force a repeat=>break sequence
                // this prevents repeating the same packet over and over
                
                lastMainRtpPacket = null;
            }            
        }
        else
        {
            // Only real packets count toward isQuiet; repeats and silence do not.
            packetCnt++;
    
            if (rtpPacket.getPayload() != null)
            {
                EventListenerRegistrar.getInstance().notifyMedia(
                        timeNow,
                        channelId,
                        MAIN_STREAM_ID,
                        rtpPacket.getPayload(),
                        1);
                
                // assign last packet so we can repeat to counter an underflow condition
                
                lastMainRtpPacket = rtpPacket;
            }
        }
        
        return packetCnt;
    }
    
    
    /**
     * Reads the override stream's next buffered packet, and notifies
     * all registered sources.
     * 
     * @return the number of packets read
     */
    private int processBufferedOverrideMedia()
    {
        int packetCnt = 0;
        
        // read the next queued VoIP packet
        
        RtpPacket rtpPacket = null;
        
        try
        {
            // Unlike the main reader, a failed get here falls through to the underflow path, so
            // the override stream still gets a repeat or silence packet.
            rtpPacket = overrideJitterBuffer.get();
        }
        catch (RtpException e)
        {
            rtpPacket = null;
        }
        
        // if no media format, no packet has been released so far (not yet final)
        
        if (mediaFormat == null)
        {
            return packetCnt;
        }
        
        // note that we dont test the packet sequence as we cannot guarantee
        // the state of our peer (at any given point we may have multiple streams
        // interrupted by an override message or multiple override messages)
        
        long timeNow = System.currentTimeMillis();      // notify timeStamp
                
        if (rtpPacket ==  null)
        {
            if (lastOverrideRtpPacket == null)
            {
                EventListenerRegistrar.getInstance().notifyMedia(
                        timeNow,
                        channelId,
                        OVERRIDE_STREAM_ID,
                        silenceBuffer,
                        2);
            }
            else
            {
                EventListenerRegistrar.getInstance().notifyMedia(
                        timeNow,
                        channelId,
                        OVERRIDE_STREAM_ID,
                        lastOverrideRtpPacket.getPayload(),
                        1);
                
                // zero out last packet to force a repeat=>break sequence
                // this prevents repeating the same packet over and over
                
                lastOverrideRtpPacket = null;
            }
        }
        else
        {
            packetCnt++;
    
            if (rtpPacket.getPayload() != null)
            {
                EventListenerRegistrar.getInstance().notifyMedia(
                        timeNow,
                        channelId,
                        OVERRIDE_STREAM_ID,
                        rtpPacket.getPayload(),
                        1);
                
                // assign last packet so we can repeat to counter an underflow condition
                
                lastOverrideRtpPacket = rtpPacket;
            }
        }
        
        return packetCnt;
    }


    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");
}
