/*
 * Sends media stream events to sinks registered per channel, using the same scheme as the call
 * event registrar: one synchronized sink list per channel in an inclusive ID range, indexed by
 * channel ID minus the start channel. Sinks are added or removed for one channel or for the whole
 * range. Each notify method forwards new-stream, format-change, media-buffer or end-of-stream
 * events to a snapshot of the channel's sinks on the calling thread. Sinks tell streams apart by
 * the channel ID together with the stream ID.
 */
package com.talnetix.dom.telephony;

import com.talnetix.base.audio.MediaFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaSinkRegistrar
{
    /**
     * The range is inclusive: start 1 and end 30 create 30 sink lists.
     */
    public MediaSinkRegistrar(String tag, int startChannel, int endChannel)
    {
        logger.info(tag + ": Media sink registrar starting...");

        this.tag = tag;
        this.startChannel = startChannel;
        this.endChannel = endChannel;

        int channelCnt = (endChannel - startChannel) + 1;
        mediaSinksList = Collections.synchronizedList(new ArrayList(channelCnt));
        for (int cnt = 0; cnt < channelCnt; cnt++)
        {
            mediaSinksList.add(Collections.synchronizedList(new LinkedList()));
        }

        logger.info(tag + ": Media sink registrar is ready.");
    }

    /**
     * Returns null when the channel is out of range or sink is null. Otherwise it returns sink,
     * including when sink was already registered and so was not added again.
     */
    public MediaSink addMediaSink(MediaSink sink, int channelID)
    {
        int channelIdx = getChannelIdx(channelID);    
        if ((channelIdx < 0) || (sink == null))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to add media sink for channel: " 
                             + channelID);
            }

            return null;
        }

        List sinksList = (List) mediaSinksList.get(channelIdx);
        if (!sinksList.contains(sink))
        {
            sinksList.add(sink);
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Added media sink for channel: " + channelID);
            }
        }
        
        return sink;
    }
        

    /**
     * Returns sink whether or not it was on the channel, and null only for a bad channel or a null
     * sink.
     */
    public MediaSink removeMediaSink(MediaSink sink, int channelID)
    {
        int channelIdx = getChannelIdx(channelID);    
        if ((channelIdx < 0) || (sink == null))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to remove media sink for channel: " 
                             + channelID);
            }

            return null;
        }

        List sinksList = (List) mediaSinksList.get(channelIdx);
        if (sinksList.contains(sink))
        {
            sinksList.remove(sink);
            if (logger.isDebugEnabled())
            {            
                logger.debug(tag + ": Removed media sink for channel: " + channelID);
            }
        }
        
        return sink;
    }

    /**
     * Adds sink to each channel of the range through the single-channel method, so a channel that
     * already holds it is skipped.
     */
    public MediaSink addMediaSink(MediaSink sink)
    {
        if (sink == null)
        {
            if (logger.isDebugEnabled())
            {               
                logger.debug(tag + ": Failed to add media sink for all channels");
            }

            return null;
        } 

        for (int channel = startChannel; channel <= endChannel; channel++)
        {        
            addMediaSink(sink, channel);
        }

        return sink;
    }

        
    /**
     * Removes sink from each channel of the range; channels without it are unaffected.
     */
    public MediaSink removeMediaSink(MediaSink sink)
    {
        if (sink == null)
        {
            if (logger.isDebugEnabled())
            {               
                logger.debug(tag + ": Failed to remove media sink or all channels");
            }
            return null;

        } 

        for (int channel = startChannel; channel <= endChannel; channel++)
        {        
            removeMediaSink(sink, channel);
        }

        return sink;
    }    

    /**
     * Returns 0 both for an unknown channel and for a channel with no sinks.
     */
    public int getMediaSinkCount(int channelID)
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

        List sinksList = (List) mediaSinksList.get(channelIdx);
        return sinksList.size();      
    }

    
    /**
     * Unlike notifyNewMediaFormat, this event carries a timestamp along with the stream's starting
     * format.
     */
    public void notifyNewStream(long time, int channelID, int streamID, 
                                MediaFormat format)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to notify of new stream " 
                             + streamID + " on channel: " + channelID);
            }
            
            return;
        }

        List sinksList = getListeners(channelIdx);
        for (Iterator itr = sinksList.listIterator(); itr.hasNext(); )
        {
            MediaSink ms = (MediaSink) itr.next();
            ms.handleNewStream(time, channelID, streamID, format);
        }

    }    
    
    /**
     * Carries no time value; sinks receive the replacement format for the given stream on the
     * channel.
     */
    public void notifyNewMediaFormat(int channelID, int streamID, 
                                     MediaFormat format)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to notify of media change for stream " 
                             + streamID + " on channel: " + channelID);
            }

            return;
        }

        List sinksList = getListeners(channelIdx);
        for (Iterator itr = sinksList.listIterator(); itr.hasNext(); )
        {
            MediaSink ms = (MediaSink) itr.next();
            ms.handleNewMediaFormat(channelID, streamID, format);
        }
    }    
    
    /**
     * The same byte array reference is handed to every sink in turn along with bufferContent, so a
     * sink that changes the array changes what later sinks read.
     */
    public void notifyMedia(long time, int channelID, int streamID,
                            byte[] mediaBuffer, int bufferContent)
    {
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to notify of media for stream " 
                             + streamID + " on channel: " + channelID);
            }

            return;
        }

        // Taking a fresh snapshot for each buffer lets sinks detach mid-stream without breaking
        // this loop. An exception from one sink stops delivery to the sinks after it.
        List sinksList = getListeners(channelIdx);
        for (Iterator itr = sinksList.listIterator(); itr.hasNext(); )
        {
            MediaSink ms = (MediaSink) itr.next();
            ms.handleMedia(time, channelID, streamID, mediaBuffer, bufferContent);
        }
    }

    /**
     * Sinks removed before this call do not receive the end of the stream.
     */
    public void notifyTerminateStream(long time, int channelID, int streamID)
    {        
        int channelIdx = getChannelIdx(channelID);    
        if (channelIdx < 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": Failed to notify of end of stream " 
                             + streamID + " on channel: " + channelID);
            }
            return;
        }

        List sinksList = getListeners(channelIdx);
        for (Iterator itr = sinksList.listIterator(); itr.hasNext(); )
        {
            MediaSink ms = (MediaSink) itr.next();
            ms.handleTerminateStream(time, channelID, streamID);
        }
    }

    /**
     * Channel 5 with startChannel 1 gives index 4, and IDs outside the inclusive range give -1.
     */
    private int getChannelIdx(int channelID)
    {    
        if ((channelID < startChannel) || (channelID > endChannel))
            return -1;
        
        int channelIdx = channelID - startChannel;
        return ((channelIdx < mediaSinksList.size()) ? channelIdx : -1);
    }
    
    /**
     * Copies the channel's sinks into a new LinkedList, so each notification iterates a private
     * list.
     */
    private List getListeners(int channelIdx)
    {
        List copyList = new LinkedList();
        List currentListeners = (List) mediaSinksList.get(channelIdx);
        if (currentListeners != null)
            copyList.addAll(currentListeners);
        return copyList;
    }
    
    private String tag;
    private int startChannel;
    private int endChannel;
    /**
     * One synchronized sink list per channel, in channel order from startChannel.
     */
    private List mediaSinksList;
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony");
}
