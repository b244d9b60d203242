package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.audio.MediaMixer;
import com.talnetix.base.audio.codec.Encoder;
import com.talnetix.base.audio.codec.EncoderSelector;
import com.talnetix.dom.telephony.MediaSink;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MediaProcessor
 *
 */
class MediaProcessor {
    
    /**
     * Creates a new instance of MediaProcessor
     */
    public MediaProcessor(int channel, boolean mixMedia) {
        
        logger.info("MediaProcessor for channel " + Integer.toString(channel) + " starting.");
        
        channelId = channel;
        
        isdnChannel = null;
        
        this.mixMedia = mixMedia;
        configuredMixMedia = mixMedia;
        mixEncoder = null;
        isProcessing = false;
        isRecording = false;
        
        logger.info("MediaProcessor for channel " + Integer.toString(channelId) + " is ready.");
    }
    
    /** Reboot the instance. */
    public void reBoot() {
        
        isProcessing = false;
        isRecording = false;
        
        
        // Mixing is restored to its configured setting here because startRecordingOnStreams may have switched it off
        // when no encoder was found for the previous call's codec.
        mixMedia = configuredMixMedia;
    }
    
    public void setChannelId(int channel) { channelId = channel; }
    public int getChannelId() { return channelId; }
    
    /** Set the handle.  A null IsdnChannel means an invalid handle.  This is
       a bogus condition which should never happen.*/
    public void setHandle(int handle) {
        
        // Any negative handle detaches the channel; every media path below then does nothing until
        // a valid handle is set.
        if (handle >= 0) {
            isdnChannel = IsdnChannelManager.getInstance().getChannel(handle);
            if (isdnChannel == null)
                logger.debug("Medpro got NULL ISDN channel...");
        }
        else {
            isdnChannel = null;
        }
    } // setHandle
    
    
    // Start the pro's recording heads, queue for getting media and making streams
    public void startRecording() {
        if (!isRecording) {
            // The flag is set even when processing is off, so startProcessing can open the streams
            // later.
            isRecording = true;
            if (isProcessing) {
                // Streams are opened only when both flags are on; this keeps the open and close
                // events paired.
                startRecordingOnStreams();
            }
        }
        
    } // startRecording
    
    // Stop the pro's recording heads, get last media and stop recording on streams
    public void stopRecording() {
        if (isRecording) {
            // Streams were opened only if processing was on, so they are closed only in that case.
            if (isProcessing) {
                stopRecordingOnStreams();
            }
            isRecording = false;
        }
    } // stopRecording
    
    
    // Add the sink and start providing them media.
    public void handleMediaSinkJoined(MediaSink sink) {
   
        // Do we have a valid handle yet?
        if (isRecording && isProcessing && (isdnChannel != null)) {
            
            // Both streams share one timestamp so that sinks can align them.
            long timeNow = System.currentTimeMillis();
            
            // Attach stream 0.
            sink.handleNewStream(timeNow, channelId, 0, 
                isdnChannel.getMediaFormat());
            
            // Attach stream 1 if not mixing.
            if (!mixMedia) {
                sink.handleNewStream(timeNow, channelId, 1, 
                    isdnChannel.getMediaFormat());
            }
        }
        
    } // handleMediaSinkJoined
    
    
    // Remove the sink
    public void handleMediaSinkLeft(MediaSink sink) {
        // No channel check is made here, unlike the join path, so a sink may get terminate events
        // for streams it was never told about.
        if (isRecording && isProcessing) {
            long timeNow = System.currentTimeMillis();

            sink.handleTerminateStream(timeNow, channelId, 0);
            
            if (!mixMedia) {
                sink.handleTerminateStream(timeNow, channelId, 1);
            }
        }
        
    } // handleMediaSinkLeft
    
    
    // Get a media packet and process it
    public void processMedia() {
        
        int qSize;
        
        if (isProcessing && isRecording) {
            
            if (isdnChannel != null) {
                
                // Unload max of 10 packets at a time.
                qSize = ZaptelProxy.getInstance().getQueueSize(isdnChannel.getHandle());
                // Caps each pass at 10 packets so one busy channel cannot stall the pool's loop
                // over all channels.
                if (qSize > 10)
                    qSize = 10;
                
                while (qSize > 0) {
                    qSize--;
                    
                    MediaPacket mp = ZaptelProxy.getInstance().getMediaPacket(isdnChannel.getHandle());
                    // An empty queue ends this pass early, even if the size read earlier was
                    // larger.
                    if (mp == null)
                        return;

                    long timeNow = System.currentTimeMillis();
                    if (mixMedia) {
                        MediaFormat mf = isdnChannel.getMediaFormat();
                        byte[] mixBuf = MediaMixer.mixAudio(mp.getTxBuffer(), mf,
                                mp.getRxBuffer(), mf, mixEncoder);

                        if (mixBuf != null) {
                            // Send the mixed audio to the callback.
                            EventListenerRegistrar.getInstance().notifyMedia(timeNow, channelId,
                                0, mixBuf, 1);

                        } else {
                            logger.warn("Mixer did not produce any samples");
                            
                            // There were no samples, so send a frame of silence.
                            byte[] silenceBuffer = new byte[mf.frameSize];
                            // Silence is sent as a frame of byte value 127 across mf.frameSize
                            // bytes. It is tagged 3 rather than 1, so listeners can tell it from
                            // real audio.
                            Arrays.fill(silenceBuffer, (byte) 127);
                            EventListenerRegistrar.getInstance().notifyMedia(timeNow, channelId,
                                0, silenceBuffer, 3);
                        }
                    } else {
                        // Send the media to the callback.
                        EventListenerRegistrar.getInstance().notifyMedia(timeNow, channelId,
                            0, mp.getTxBuffer(), 1);
                        EventListenerRegistrar.getInstance().notifyMedia(timeNow, channelId,
                            1, mp.getRxBuffer(), 1);
                    } // mixMedia
                }
            } // isdnChannel != null
        }
    } // processMedia
    
    // Is enabled and start recording sinks
    public void startProcessing() {
        if (!isProcessing) {
            isProcessing = true;
            
            if (isRecording) {
                // Streams open when the second of the two flags turns on, whichever of the two
                // comes first.
                startRecordingOnStreams();
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Media processing enabled for channel: " + Integer.toString(channelId));
            }
        }
        
    } // startProcessing
    
    
    // Disable and stop all sinks
    public void stopProcessing() {
        if (isProcessing) {
            isProcessing = false;
            
            if (isRecording) {
                stopRecordingOnStreams();
            }
            
            if (logger.isDebugEnabled()) {
                logger.debug("Media processing terminated for channel: " + Integer.toString(channelId));
            }
        }
    } // stopProcessing
    
    
    /** Send recording starting to registered streams. */
    private void startRecordingOnStreams() {
        
        if (isdnChannel != null) {
            // Stale audio is dropped before capture starts, so the first packet sent belongs to
            // the new stream.
            ZaptelProxy.getInstance().clearAudioQueue(isdnChannel.getHandle());
            ZaptelProxy.getInstance().startRecording(isdnChannel.getHandle());
            
            long timeNow = System.currentTimeMillis();
            
            // Send new stream 0.
            EventListenerRegistrar.getInstance().notifyNewStream(timeNow, channelId, 0, 
                isdnChannel.getMediaFormat());
            
            if (mixMedia) {
                // The codec is checked here; without a matching encoder the processor falls back
                // to two separate streams for this call.
                mixEncoder = EncoderSelector.getInstance().getEncoder(isdnChannel.getMediaFormat().codec);
                if (mixEncoder == null) {
                    mixMedia = false;
                    logger.info("MediaProcessor for channel " + Integer.toString(channelId) + " will not mix.");
                }
            }

            if (!mixMedia) {
                EventListenerRegistrar.getInstance().notifyNewStream(timeNow, channelId, 
                    1, isdnChannel.getMediaFormat());
            }
        }
    } // startRecordingOnStreams
    
    /** Send recording finished to registered streams. */
    private void stopRecordingOnStreams() {
        
        if (isdnChannel != null) {
            ZaptelProxy.getInstance().stopRecording(isdnChannel.getHandle());
            // The queue size is read after capture stops, so the loop below drains only what is
            // already queued.
            int qSize = ZaptelProxy.getInstance().getQueueSize(isdnChannel.getHandle());
            long timeNow = System.currentTimeMillis();
            
            // Unload all media.
            while (qSize > 0) {
                // processMedia only works while both flags are true. stopProcessing clears
                // isProcessing before it calls this method, so in that path nothing is drained.
                processMedia();
                qSize--;
            }
            
            // Send terminate streams.
            if (mixMedia) {
                EventListenerRegistrar.getInstance().notifyTerminateStream(timeNow, channelId, 0);
                // Drops the encoder so that the next recording picks one again for its own codec.
                mixEncoder = null;
            } else {
                EventListenerRegistrar.getInstance().notifyTerminateStream(timeNow, channelId, 0);
                EventListenerRegistrar.getInstance().notifyTerminateStream(timeNow, channelId, 1);
            }
        }
    } // stopRecordingOnStreams
    
    private int channelId;
    private IsdnChannel isdnChannel;
    
    /** If true then we mix the media into one stream. */
    private boolean mixMedia;
    
    /** Mixing setting given at construction. */
    private final boolean configuredMixMedia;
    
    /** Used for mixing.  Optional. */
    private Encoder mixEncoder;
    
    /** Gate on media processing. */
    private boolean isProcessing;
    /** Gate recording in sinks. */
    private boolean isRecording;
    
    // Logger.
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
    
} // class MediaProcessor
