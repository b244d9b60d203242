/*
 * Builds one media processor in advance for each channel in an inclusive id range and tracks which
 * processors are in use with a parallel list of flags. getMediaProcessor marks a processor as in
 * use and starts its recording, and releaseMediaProcessor stops and resets it. processMedia and
 * the sink join and leave calls reach only processors that are in use. Both lists use the same
 * index: the channel id minus startChannelId.
 */
package com.talnetix.dom.telephony.voip;

import com.talnetix.dom.telephony.MediaSink;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MediaProcessorPool {

    protected NetworkConnector networkConnector;

    protected int startChannelId;

    protected int endChannelId;

    /**
     * Indexed by the channel id minus startChannelId. Within this class, processors are created
     * once and reused rather than replaced.
     */
    protected ArrayList medproPool;

    /**
     * Holds one Boolean for each slot, true while the matching processor is handed out.
     */
    protected ArrayList medproInuseFlags;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");

    public MediaProcessorPool(NetworkConnector networkConnector, int startChannelId, int endChannelId) {

        logger.info("Media Processor Pool starting.");

        this.networkConnector = networkConnector;

        this.startChannelId = startChannelId;

        this.endChannelId = endChannelId;

        int channelCnt = getChannelCnt();

        medproPool = new ArrayList(channelCnt);

        medproInuseFlags = new ArrayList(channelCnt);

        // createMediaProcessor is called from this constructor before any subclass constructor
        // body runs, so any subclass fields it reads still hold their default values. For example,
        // the range 10 to 13 builds processors for channels 10, 11, 12 and 13.
        for (int idx = 0; idx < channelCnt; idx++) {

            medproPool.add(idx, createMediaProcessor(startChannelId + idx));

            medproInuseFlags.add(idx, new Boolean(false));

        }

        logger.info("Media Processor Pool is ready.");

    }

    public NetworkConnector getNetworkConnector() {

        return networkConnector;

    }

    public int getStartChannelId() {

        return startChannelId;

    }

    public int getEndChannelId() {

        return endChannelId;

    }

    public void shutdown() {

        logger.info("Media Processor Pool shutdown started.");

        // Releasing a channel that is not in use does nothing, so only processors that have been
        // handed out are stopped and reset.
        for (int channel = startChannelId; channel <= endChannelId; channel++) {

            releaseMediaProcessor(channel);

        }

        logger.info("Media Processor Pool shudown completed.");

    }

    public MediaProcessor getMediaProcessor(int channelId) {

        int channelIdx = getChannelIdx(channelId);

        MediaProcessor medpro = (MediaProcessor) medproPool.get(channelIdx);

        Boolean isMedproInuse = (Boolean) medproInuseFlags.get(channelIdx);

        // A second request for a busy channel logs an error but still returns the same processor,
        // without calling startRecording again.
        if (isMedproInuse.equals(Boolean.TRUE)) {

            logger.error("Media Processor already in use for channel: " + Integer.toString(channelId));

            return medpro;

        }

        medpro.startRecording();

        medproInuseFlags.set(channelIdx, new Boolean(true));

        if (logger.isDebugEnabled())

            logger.debug("Media Processor now in use for channel: " + Integer.toString(channelId));

        return medpro;

    }

    public void releaseMediaProcessor(int channelId) {

        int channelIdx = getChannelIdx(channelId);

        Boolean isMedproInuse = (Boolean) medproInuseFlags.get(channelIdx);

        // Repeat releases stop here, so stopRecording and reset run once for each
        // getMediaProcessor.
        if (isMedproInuse.equals(Boolean.FALSE)) {

            logger.debug("Media Processor is not in use for channel: " + Integer.toString(channelId));

            return;

        }

        MediaProcessor medpro = (MediaProcessor) medproPool.get(channelIdx);

        medpro.stopRecording();

        medpro.reset();

        medproInuseFlags.set(channelIdx, new Boolean(false));

        if (logger.isDebugEnabled())

            logger.debug("Media Processor now free for channel: " + Integer.toString(channelId));

    }

    /**
     * Walks the slots in index order and calls processMedia only on processors that are in use;
     * idle slots are skipped.
     */
    public void processMedia() {

        int channelCnt = getChannelCnt();

        for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {

            Boolean isMedproInuse = (Boolean) medproInuseFlags.get(channelIdx);

            if (isMedproInuse.equals(Boolean.TRUE)) {

                MediaProcessor medpro = (MediaProcessor) medproPool.get(channelIdx);

                medpro.processMedia();

            }

        }

    }

    public void startRecording(MediaSink sink, int channelId) {

        int channelIdx = getChannelIdx(channelId);

        Boolean isMedproInuse = (Boolean) medproInuseFlags.get(channelIdx);

        // A sink that joins a channel whose processor is idle is dropped, not kept for later.
        if (isMedproInuse.equals(Boolean.TRUE)) {

            MediaProcessor medpro = (MediaProcessor) medproPool.get(channelIdx);

            medpro.handleMediaSinkJoined(sink);

        }

    }

    public void startRecording(MediaSink sink) {

        // The loop variable holds channel ids rather than indexes, and getChannelIdx converts each
        // one. The sink joins every in-use processor in the range.
        for (int channelIdx = startChannelId; channelIdx <= endChannelId; channelIdx++) {

            startRecording(sink, channelIdx);

        }

    }

    public void stopRecording(MediaSink sink, int channelId) {

        int channelIdx = getChannelIdx(channelId);

        Boolean isMedproInuse = (Boolean) medproInuseFlags.get(channelIdx);

        if (isMedproInuse.equals(Boolean.TRUE)) {

            MediaProcessor medpro = (MediaProcessor) medproPool.get(channelIdx);

            medpro.handleMediaSinkLeft(sink);

        }

    }

    public void stopRecording(MediaSink sink) {

        for (int channelIdx = startChannelId; channelIdx <= endChannelId; channelIdx++) {

            stopRecording(sink, channelIdx);

        }

    }

    protected abstract MediaProcessor createMediaProcessor(int channelId);

    /**
     * Returns -1 for an id outside the range or beyond the pool's size. For example, with start
     * 10, channel 12 gives 2 and channel 9 gives -1.
     */
    protected int getChannelIdx(int channelId) {

        if ((channelId < startChannelId) || (channelId > endChannelId))

            return -1;

        int channelIdx = channelId - startChannelId;

        return channelIdx < medproPool.size() ? channelIdx : -1;

    }
    
    /**
     * The count is inclusive, so the range 10 to 13 gives 4.
     */
    protected int getChannelCnt() {

        return (endChannelId - startChannelId) + 1;

    }
}
