package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.dom.telephony.MediaSink;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This makes the MediaPro unique and manageable
 *
 */
class MediaProcessorPool {
    
    /**
     * Returns the fully intialized singleton held by this class.
     */
    public static MediaProcessorPool getInstance() {
        return sInstance;
    } // getInstance
    
    /**
     * Creates a new instance of MediaProcessorPool
     */
    public MediaProcessorPool(int startChannel, int endChannel, boolean mixMedia) {
        
        logger.info("Media Processor Pool starting.");
        
        // Building a new pool shuts down the old singleton first, so only the newest pool is ever
        // returned by getInstance.
        if (sInstance != null) {
            sInstance.shutdown();
            sInstance = null;
        }
        
        this.startChannel = startChannel;
        this.endChannel = endChannel;

        // Example: channels 1 through 24 give 24 processors, at indexes 0 to 23.
        int channelCnt = getChannelCnt();
        
        // create array of MedPro's from startchannel to endchannel
        medproPool = new ArrayList(channelCnt);
        
        // create array of in-use flags, 1-1 index match to MedPro pool
        medproInuseFlags = new ArrayList(channelCnt);
        
        // start all the Media Processors and load the pool with them
        for (int idx = 0; idx < channelCnt; idx++) {
            // Each processor's id is its absolute channel number, not its index in the list.
            medproPool.add(idx, new MediaProcessor(startChannel + idx, mixMedia));

            // all start out not in use.
            medproInuseFlags.add(idx, new Boolean(false));
        }
        // The allocator covers the same channel range, so ids it hands out map straight to pool
        // indexes.
        allocator = new RecorderChannelAllocator(startChannel, endChannel);
        
        sInstance = this;
        
        logger.info("Media Processor Pool is ready.");
    }
    
    public void shutdown() {
        logger.info("Media Processor Pool shutdown started.");
        
        // Release all in-use media processors
        for (int channel = startChannel; channel <= endChannel; channel++) {
            // Releasing a channel that is not in use only logs a debug line, so this can run over
            // the whole range.
            releaseMediaProcessor(channel);
        }
        
        logger.info("Media Processor Pool shudown completed.");
    }
    
    // start a given processor
    public MediaProcessor getMediaProcessor(int channel) {
        
        // A channel outside the range gives -1, and the list get below then throws.
        int channelIdx = getChannelIdx(channel);
        MediaProcessor medpro = (MediaProcessor)medproPool.get(channelIdx);
        Boolean isMedproInuse = (Boolean)medproInuseFlags.get(channelIdx);
        
        // check if already in use, warn and return this one 
        if (isMedproInuse.equals(Boolean.TRUE)) {
            // A second request returns the same processor without starting it again.
            logger.error("Media Processor already in use for channel: "+ Integer.toString(channel));
        } else {
            medpro.startRecording();
            medproInuseFlags.set(channelIdx, new Boolean(true));
        }
        
        return medpro;
    }
    
    public MediaProcessor getMediaProcessor() {
        
        int channelId = allocator.getChannel();
        // Returns null when the allocator has no free channel left.
        if (channelId == -1)
            return null;
        
        return getMediaProcessor(channelId);
    } // getMediaProcessor
    
    
    public void releaseMediaProcessor(int channel) {
        
        int channelIdx = getChannelIdx(channel);
        Boolean isMedproInuse = (Boolean)medproInuseFlags.get(channelIdx);
        
        // verify status, if not in use then debug and return. 
        if (isMedproInuse.equals(Boolean.FALSE)) {
            logger.debug("Media Processor is not in use for channel: "+ Integer.toString(channel));
        } else {
            
            // find Medpro and putback in pool
            MediaProcessor medpro = (MediaProcessor)medproPool.get(channelIdx);
            medpro.stopRecording();
            // reBoot must come after stopRecording; reBoot clears isRecording and restores mixMedia
            // to its configured setting, which would make stopRecording skip closing the streams.
            medpro.reBoot();
            
            // update status
            medproInuseFlags.set(channelIdx, new Boolean(false));
            
            // The channel goes back to the allocator only on a real release, so a double release
            // cannot free it twice.
            allocator.putChannel(channel);
        }
    } // releaseMediaProcessor
    
    
    /**
     * Gather up any media that is available in the queue for all the medpro
     *  ports, stitch into streams, and get audio to the clients.
     */
    public void processMedia() {
        
        int channelIdx, channelCnt;
        MediaProcessor medpro;

        channelCnt = getChannelCnt();

        for (channelIdx = 0; channelIdx < channelCnt; channelIdx++) {

        
            Boolean isMedproInuse = (Boolean) medproInuseFlags.get(channelIdx);
            // Only processors that are in use are polled; free ones are skipped.
            if (isMedproInuse.equals(Boolean.TRUE)) {
                medpro = (MediaProcessor) medproPool.get(channelIdx);
                medpro.processMedia();
            }
        }
    } // processMedia
    
    
     // Enable Media Recording on the given sink
    public void startRecording(MediaSink sink, int channel) {
        
        int channelIdx = getChannelIdx(channel);
        Boolean isMedproInuse = (Boolean)medproInuseFlags.get(channelIdx);
        
        if (isMedproInuse.equals(Boolean.TRUE)) {
            MediaProcessor medpro = (MediaProcessor)medproPool.get(channelIdx);
            medpro.handleMediaSinkJoined(sink);
        }
    } // startRecording
    
    
    /** Enable Media Recording from the sink. */
    public void startRecording(MediaSink sink) {

        // Here the loop variable holds an absolute channel id, not an index.
        for (int channelIdx = startChannel; channelIdx <= endChannel; channelIdx++)
            startRecording(sink, channelIdx);
    } // startRecording
    
    
    /** Disable Media Recording on the sink. */
    public void stopRecording(MediaSink sink, int channel) {
        
        int channelIdx = getChannelIdx(channel);
        Boolean isMedproInuse = (Boolean)medproInuseFlags.get(channelIdx);
        
        if (isMedproInuse.equals(Boolean.TRUE)) {
            MediaProcessor medpro = (MediaProcessor)medproPool.get(channelIdx);
            medpro.handleMediaSinkLeft(sink);
        }
    } // stopRecording
    
    
    /** Disable Media Recording from the sink. */
    public void stopRecording(MediaSink sink) {
  
        for (int channelIdx = startChannel; channelIdx <= endChannel; channelIdx++)
            stopRecording(sink, channelIdx);
    } // stopRecording
    
    
    /**
     * Converts channelId to array index.
     * @param channel Channel identifier to convert.
     * @return Valid array index of the channel or -1 on error.
     */
    private int getChannelIdx(int channel) {
        
        // Example: with a range of 5 to 8, channel 7 maps to index 2 and channel 9 gives -1.
        if (channel < startChannel || channel > endChannel) return -1;
        
        int channelIdx = channel - startChannel;
        
        // This really should never happen.
        if (channelIdx >= medproPool.size())
            return -1;
        
        return channelIdx;
    } // getChannelIdx
    
    
    /** Returns the number of valid channels that are managed. */
    private int getChannelCnt() {
        
        return (endChannel - startChannel + 1);
    } // getChannelCnt

    
    /** Singleton instance.  Initialized in the constructor. */
    private static MediaProcessorPool sInstance = null;
    
    /** Pool of media processors, equal to number of ports  */
    private ArrayList medproPool;
    /** List of use flags that is 1-1 index for the pool. */
    private ArrayList medproInuseFlags;
    
    /** Lowest channel managed. */
    private int startChannel;
    /** Highest channel managed. */
    private int endChannel;
    
    private RecorderChannelAllocator allocator;

    // Logger.
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
    
} // class MediaProcessorPool
