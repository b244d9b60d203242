package com.talnetix.dom.telephony.isdn.zap;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allocates recorder channels and tracks their recording state.
 *
 */
class RecorderChannelAllocator {
    
    /**
     * Creates a new instance of RecorderChannelAllocator
     */
    public RecorderChannelAllocator(int startChannel, int endChannel) {

        this.startChannel = startChannel;
        // Example: channels 1 through 30 give a size of 30, at relative ids 0 to 29.
        size = endChannel - startChannel + 1;

        channels = new Vector(size);

        // Recording state.
        recState = new Vector(size);

        for (int i = 0; i < size; i++) {
            
           channels.add(i, new Boolean(false));
           recState.add(i, new Boolean(false));
        }
        index = 0;
    }
    
    /**
     * Gets the absolute id of a free channel. Search starts from the last
     * used channel position plus one.
     */
    public int getChannel() {
        
        // Scans each slot at most once, round-robin from where the last search stopped.
        int count = size;
        int freeChannelIndex = -1;

        while (freeChannelIndex == -1 && count > 0) {
     
            if ((Boolean) channels.get(index) == false) {
        
                freeChannelIndex = index;
            }
            count--;
            // The cursor also moves past the slot just found, so the next search starts after it
            // and channels are spread out.
            index++;
            if (index >= size) {
                index = 0;
            } 
        } // while
        
        if (freeChannelIndex == -1) {
            logger.warn("All channels are busy, can't allocate a channel");
            return -1;
        }

        int ch = startChannel + freeChannelIndex;
        // The slot is marked in use before returning, so the same channel is not handed out twice.
        channels.set(freeChannelIndex, Boolean.TRUE);
        if (logger.isDebugEnabled())
            logger.debug("Channel=" + ch + " allocated");
        return ch;
    }
    
    public void putChannel(int channelId) {
        
        int relativeId = channelId - startChannel;
        
        // Ids outside the range are logged and ignored, with no exception.
        if (relativeId < 0 || relativeId >= size) {
            logger.warn("Trying to return an invalid channelId=" + channelId);
            return;
        }
        
        // Freeing a channel that is already free has no effect.
        channels.set(relativeId, Boolean.FALSE);
        
        if (logger.isDebugEnabled())
            logger.debug("Channel=" + channelId + " released");
    }
    
    
    public boolean isRecordingEnabled(int channelId) {
        int relativeId = channelId - startChannel;
        // Recording state is kept apart from allocation state, so it does not change when a
        // channel is allocated or released.
        if (relativeId >= 0 && relativeId < size)
            return (Boolean)recState.get(relativeId);
        
        // This should never happen.
        logger.warn("Trying to get recording state in an invalid channelId=" + 
                channelId);
        return false;
    }
    
    public void enabledRecording(int channelId) {
        int relativeId = channelId - startChannel;
        if (relativeId >= 0 && relativeId < size)
            recState.set(relativeId, Boolean.TRUE);
        else
            logger.warn("Trying to enable recording in an invalid channelId=" + channelId);
    }
    
    public void disableRecording(int channelId) {
        int relativeId = channelId - startChannel;
        if (relativeId >= 0 && relativeId < size)
            recState.set(relativeId, Boolean.FALSE);
        else
            logger.warn("Trying to disable recording in an ivalid channelId=" + channelId);
    }
    
    /** Enable recording on all channels. */
    public void enabledRecordingAllChannels() {
        for (int relativeId = 0; relativeId < size; relativeId++)
            recState.set(relativeId, Boolean.TRUE);
    }
    
    /** Disable recording on all channels. */
    public void disableRecordingAllChannels() {
        for (int relativeId = 0; relativeId < size; relativeId++)
            recState.set(relativeId, Boolean.FALSE);
    }
    
    
    /** Return string description for debugging. */
    public String toString() {
        
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < size; i++)
            sb.append("" + i + "=" +((Boolean)channels.get(i)).booleanValue() + "\n");
        
        return sb.toString();
    } // toString
    
    
    /**
     * Vector of channels, indexed by relative channel id.
     * Absolute channel id is «startChannel» + index.
     * Value is Boolean indicating whether or not the channel is in use.
     */
    private Vector channels;
    /** Vector of recording state.  Relative channel ids, boolean. */
    private Vector recState;
    
    /**
     * Round-robin search cursor; always kept between 0 and size-1.
     */
    private int index;
    private int size;
    
    /** Lowest managed channel. */
    private int startChannel;
    
    // Logger.
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
    
} // class RecorderChannelAllocator
