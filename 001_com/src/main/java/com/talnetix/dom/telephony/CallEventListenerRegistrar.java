/*
 * Fans out call events to listeners registered per channel over a fixed, contiguous range of
 * channel IDs. The constructor builds one synchronized listener list per channel, indexed by
 * channel ID minus the start channel. The add and remove methods edit those lists, either for one
 * channel or by looping over the whole range. Each notify method looks up the channel, takes a
 * snapshot of its listeners and calls the matching CallEventListener method on each, in
 * registration order, on the caller's thread. Channel IDs outside the range are logged at debug
 * level and ignored rather than raising an exception.
 */
package com.talnetix.dom.telephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallEventListenerRegistrar
{
    /**
     * The range is inclusive, so start 10 and end 13 give four lists. The outer list is only read
     * after this point, so the channel range is fixed once the constructor returns.
     */
    public CallEventListenerRegistrar(String tag, int startChannel, int endChannel)
    {
        logger.info(tag + ": Call event listener registrar starting...");

        this.tag = tag;
        this.startChannel = startChannel;
        this.endChannel = endChannel;

        int channelCnt = (endChannel - startChannel) + 1;
        // The outer list is sized to the channel count up front. If endChannel is more than one
        // below startChannel, the count is negative and the ArrayList constructor throws
        // IllegalArgumentException.
        callListenersList = Collections.synchronizedList(new ArrayList(channelCnt));
        for (int cnt = 0; cnt < channelCnt; cnt++)
        {
            // Each channel gets its own synchronized list with its own lock, so registration on
            // one channel does not wait on another.
            callListenersList.add(Collections.synchronizedList(new LinkedList()));
        }

        logger.info(tag + ": Call event listener registrar is ready.");
    }

    /**
     * Registers monitor for one channel and returns it, or returns null if the channel is out of
     * range or monitor is null. A monitor already on the channel is not added twice but is still
     * returned, so a non-null result does not mean a new registration.
     */
    public CallEventListener addCallEventListener(CallEventListener monitor, 
                                                  int channelID)
    {
        int channelIdx = getChannelIdx(channelID);    
        if ((channelIdx < 0) || (monitor == null))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to add call listener for channel: " 
                             + channelID);
            }
            return null;
        }

        List listenersList = (List) callListenersList.get(channelIdx);
        if (!listenersList.contains(monitor))
        {
            listenersList.add(monitor);
            if (logger.isDebugEnabled())
            {
                 logger.debug(tag + ": Added call listener for channel: " + channelID);
            }
        }
        
        return monitor;
    }
        

    /**
     * Mirrors the add method: it returns null for a bad channel or a null monitor, and otherwise
     * returns monitor whether or not it was registered on that channel.
     */
    public CallEventListener removeCallEventListener(CallEventListener monitor,
                                                     int channelID)
    {
        int channelIdx = getChannelIdx(channelID);    
        if ((channelIdx < 0) || (monitor == null))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to remove call listener for channel: " 
                             + channelID);
            }
            return null;
        }

        List listenersList = (List) callListenersList.get(channelIdx);
        if (listenersList.contains(monitor))
        {
            listenersList.remove(monitor);
            if (logger.isDebugEnabled())
            {            
                logger.debug(tag + ": Removed call listener for channel: " + channelID);
            }
        }
        
        return monitor;
    }

    /**
     * Registers monitor on every channel from startChannel to endChannel inclusive by calling the
     * single-channel version. Channels that already hold it are skipped one by one, and one debug
     * line is logged per channel actually added.
     */
    public CallEventListener addCallEventListener(CallEventListener monitor)
    {
        if (monitor == null)
        {
            if (logger.isDebugEnabled())
            {               
                logger.debug(tag + ": Failed to add call listener for all channels");
            }

            return null;
        } 

        for (int channel = startChannel; channel <= endChannel; channel++)
        {        
            addCallEventListener(monitor, channel);
        }

        return monitor;
    }

        
    /**
     * Removes monitor from every channel in the range; channels where it was not registered are
     * left unchanged.
     */
    public CallEventListener removeCallEventListener(CallEventListener monitor)
    {
        if (monitor == null)
        {
            if (logger.isDebugEnabled())
            {               
                logger.debug(tag + ": Failed to remove call listener for all channels");
            }
            return null;

        } 

        for (int channel = startChannel; channel <= endChannel; channel++)
        {        
            removeCallEventListener(monitor, channel);
        }

        return monitor;
    }    

    /**
     * Returns 0 both for an out-of-range channel and for a channel with no listeners, so the
     * result cannot tell the two apart.
     */
    public int getCallEventListenerCount(int channelID)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {               
                logger.debug(tag + ": Failed to get number of clients for channel: " 
                             + channelID);
            }
            return 0;
        }

        List listenersList = (List) callListenersList.get(channelIdx);
        return listenersList.size();
    }

    
    /**
     * Finds the channel's index, then delivers the event to a snapshot of its listeners; an
     * unknown channel is logged at debug level and the event is dropped.
     */
    public void notifyNewCall(long time, int channelID)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to notify of new call for channel: " 
                             + channelID);
            }
            return;
        }

        // Iterating a copy lets a listener add or remove itself, or others, during its callback
        // without disturbing this loop. Listeners registered after the copy is taken miss this
        // event. An exception thrown by a listener propagates, and the remaining listeners are not
        // called.
        List listenersList = getListeners(channelIdx);
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            CallEventListener cel = (CallEventListener) itr.next();
            cel.handleNewCall(time, channelID);
        }
    }    
    
    /**
     * Uses the same lookup-and-snapshot steps as notifyNewCall and passes the short call type
     * through unchanged.
     */
    public void notifyCallType(long time, int channelID, short type)
    {        
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to notify of call type for channel: " 
                             + channelID);
            }
            return;
        }

        List listenersList = getListeners(channelIdx);
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            CallEventListener cel = (CallEventListener) itr.next();
            cel.handleCallType(time, channelID, type);
        }
    }

    /**
     * Delivers to the listeners present when the snapshot is taken, so a listener removed during
     * an earlier listener's callback is still called for this event.
     */
    public void notifyCallComplete(long time, int channelID)
    {        
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + 
                             ": Failed to notify of call complete for channel: " 
                             + channelID);
            }

            return;
        }

        List listenersList = getListeners(channelIdx);
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            CallEventListener cel = (CallEventListener) itr.next();
            cel.handleCallComplete(time, channelID);
        }
    }

    /**
     * Passes the raw and mapped forms of both CLIs unchanged; callType here is an int, while
     * notifyCallType takes a short.
     */
    public void notifyCLI(long time, int channelID, String rawFromCLI, 
                          String rawToCLI, String mappedFromCLI, 
                          String mappedToCLI, int callType)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to notify of CLIs for channel: " 
                    + channelID);
            }
            return;
        }

        List listenersList = getListeners(channelIdx);
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            CallEventListener cel = (CallEventListener) itr.next();
            cel.handleCLI(time, channelID, rawFromCLI, rawToCLI, 
                          mappedFromCLI, mappedToCLI, callType);
        }
    }

    /**
     * Forwards the DTMF string as given to each listener on the channel.
     */
    public void notifyDTMF(long time, int channelID, String dtmf)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {           
                logger.debug(tag + ": Failed to notify of DTMF for channel: " 
                             + channelID);
            }

            return;
        }

        List listenersList = getListeners(channelIdx);
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            CallEventListener cel = (CallEventListener) itr.next();
            cel.handleDTMF(time, channelID, dtmf);
        }
    }

    /**
     * Forwards the session ID as given to each listener on the channel.
     */
    public void notifySessionID(long time, int channelID, String sessionID)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {             
                logger.debug(tag + ": Failed to notify of session ID for channel: " 
                             + channelID);
            }

            return;
        }

        List listenersList = getListeners(channelIdx);
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            CallEventListener cel = (CallEventListener) itr.next();
            cel.handleSessionID(time, channelID, sessionID);
        }
    }

    /**
     * Maps a channel ID to its list position; for example, channel 12 with startChannel 10 gives
     * 2. IDs outside the inclusive range return -1, and the size check also keeps the index inside
     * the outer list.
     */
    private int getChannelIdx(int channelID)
    {    
        if ((channelID < startChannel) || (channelID > endChannel))
            return -1;
        
        int channelIdx = channelID - startChannel;
        return ((channelIdx < callListenersList.size()) ? channelIdx : -1);
    }
    
    /**
     * Builds a new LinkedList holding the channel's current listeners, copied in one addAll call,
     * and returns an empty list if the slot holds null.
     */
    private List getListeners(int channelIdx)
    {
        List copyList = new LinkedList();
        List currentListeners = (List) callListenersList.get(channelIdx);
        if (currentListeners != null)
            copyList.addAll(currentListeners);
        return copyList;
    }
    
    private String tag;
    private int startChannel;
    private int endChannel;
    /**
     * Outer list of per-channel listener lists, one entry per channel, in order from startChannel.
     */
    private List callListenersList;
    /**
     * Shared by all instances; the tag given to the constructor prefixes each message so
     * registrars can be told apart.
     */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony");
}
