/*
 * Hands out channel ids from one contiguous range, keeping a busy flag for each channel and
 * searching round-robin for a free one. The range, the flags and the search cursor change only
 * under requestLock, and setting a new range clears every allocation.
 */
package com.talnetix.dom.telephony.voip;

import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelAllocator {

    private int startChannel;
    private Vector channels; 
    private int size;
    /**
     * Relative slot where the next search starts. It moves past each slot it examines, so
     * successive allocations rotate through the range instead of reusing the lowest free id.
     */
    private int index;
    private Object requestLock;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
    
    private static ChannelAllocator sInstance = new ChannelAllocator();
    
    public static ChannelAllocator getInstance() {
        return sInstance;
    }
    
    private ChannelAllocator() {
    	sInstance = this;
        requestLock = new Object();
        
        // Set the initial channel range
        setChannelRange(0, 0);
    }
    
    /**
     * The size is end minus start plus one, so 100 to 103 gives four flags. Rebuilding the vector
     * frees every channel and resets the cursor. The constructor's range of 0 to 0 gives a single
     * channel with id 0.
     */
    public void setChannelRange(int startChannel, int endChannel) {
        synchronized (requestLock) {
            this.startChannel = startChannel;
            
            size = endChannel - startChannel + 1;
            
            channels = new Vector(size);
            
            for (int i = 0; i < size; i++) 
                channels.add(i, Boolean.FALSE);
            
            index = 0;
        }   
    }
    
    public int getChannel() {
        synchronized (requestLock) {   
            int count = size;
    
            int relativeId = -1;
            
            // Examines at most size slots starting at index and wraps to zero. For example, with
            // size 4, start 100, index 2 and slots 2 and 3 busy, it checks 2, then 3, then 0,
            // returns 100 and leaves index at 1.
            while ((relativeId == -1) && (count > 0)) {
                if (!((Boolean) channels.get(index)).booleanValue()) 
                    relativeId = index;
                
                count--;   
                index++;
                
                if (index >= size)
                    index = 0;
            }
            
            // With no free slot it warns, broadcasts the no-channel notification and returns -1,
            // which callers must treat as a failed allocation.
            if (relativeId == -1) {
                logger.warn("All IP recording channels are busy, cannot allocate a channel");
                NotificationUtility.broadcast(NotificationDB.NO_CHANNEL);
                
                return relativeId;
            }

            int channelId = startChannel + relativeId;
            
            channels.set(relativeId, Boolean.TRUE);
            
            if (logger.isDebugEnabled())
                logger.debug("IP recording channel=" + channelId + " allocated");
            
            return channelId;
        }
    }
    
    public void putChannel(int channelId) {
        synchronized (requestLock) {   
            int relativeId = channelId - startChannel;
            
            // Ids outside the current range are ignored with a warning. Releasing a channel that
            // is already free just sets its flag to false again.
            if ((relativeId < 0) || (relativeId >= size)) {
                logger.warn("Trying to return an invalid channelId=" + channelId);
                return;
            }
              
            channels.set(relativeId, Boolean.FALSE);
            
            if (logger.isDebugEnabled())
                logger.debug("IP recording channel=" + channelId+" released");
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        // Lists relative slot numbers, not channel ids.
        for (int i = 0; i < size; i ++) 
            sb.append("" + i + "=" + ((Boolean) channels.get(i)).booleanValue() + "\n");
        
        return sb.toString();
    }
}
