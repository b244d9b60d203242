/*
 * Maps an inclusive, contiguous range of channel numbers onto parallel arrays of MediaProcessor
 * objects and in-use flags, where the slot is the channel minus startChannel. getMediaProcessor
 * claims a slot and starts its recording. releaseMediaProcessor stops it, resets it and frees the
 * slot, and shutdown does that for every channel. Sink joins and leaves are passed only to claimed
 * processors, for one channel or for every channel in range. Recorded data packets are split per
 * channel and fed to claimed processors. The constructor publishes the pool as the static
 * instance.
 */
package com.talnetix.dom.telephony.dsp;

import com.talnetix.dom.telephony.MediaSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Pool class to manage pool of <code>MediaProcessor</code>
 */
class MediaProcessorPool {

    /**
     * Returns null until a pool has been constructed.
     */
    public static MediaProcessorPool getInstance() {
        return sInstance;
    }

    // the most recently constructed pool becomes the shared instance
    public MediaProcessorPool(int startChannel, int endChannel) {
        logger.info("Media Processor Pool starting.");


        if (sInstance != null) {
            sInstance = null;
        }
        // The earlier pool is replaced without being shut down.
        sInstance = this;

        this.startChannel = startChannel;
        this.endChannel = endChannel;

        // For example, channels 1 to 4 give 4 slots.
        int channelCnt = getChannelCnt();

        // set up usage tracking flags
        medproInuseFlags = new boolean[channelCnt];
        for (int idx = 0; idx < channelCnt; idx++) {
            medproInuseFlags[idx] = false;
        }

        // set up media processor pool
        medproPool = new MediaProcessor[channelCnt];
        for (int idx = 0; idx < channelCnt; idx++) {
            // Each processor receives its absolute channel number, not its slot index.
            medproPool[idx] = new MediaProcessor(startChannel + idx);
        }

    }

    public void shutdown() {
        logger.info("Media Processor Pool shutdown started.");

        // Channels that are not claimed are skipped by releaseMediaProcessor, apart from a debug
        // log line.
        for (int channel = startChannel; channel <= endChannel; channel++) {
            releaseMediaProcessor(channel);
        }
        
        logger.info("Media Processor Pool shudown completed.");
    }

    /**
     * A second call for a claimed channel returns the same processor without restarting recording.
     * A channel outside the range gives index -1, and the array access then throws
     * ArrayIndexOutOfBoundsException.
     */
    public MediaProcessor getMediaProcessor(int channel) {
        int channelIdx = getChannelIdx(channel);
        MediaProcessor medpro = medproPool[channelIdx];
        if (medproInuseFlags[channelIdx]) {
            return medpro;
        }
        medpro.startRecording();
        medproInuseFlags[channelIdx] = true;
        return medpro;
    }

    public void releaseMediaProcessor(int channel) {
        int channelIdx = getChannelIdx(channel);
        if (!medproInuseFlags[channelIdx]) {
            logger.debug("Media Processor is not in use for channel: " + Integer.toString(channel));
            return;
        }

        MediaProcessor medpro = medproPool[channelIdx];
        // The order matters: stopRecording notifies the terminate only while isRecording is still
        // true, and reBoot clears that flag.
        medpro.stopRecording();
        medpro.reBoot();
        
        medproInuseFlags[channelIdx] = false;
    }

    public void startRecording(MediaSink mediaSink, int channel) {
        int channelIdx = getChannelIdx(channel);
        if(medproInuseFlags[channelIdx])  {
            MediaProcessor medpro = medproPool[channelIdx];
            medpro.handleMediaSinkJoined(mediaSink);            
        }
    }

    public void startRecording(MediaSink mediaSink) {
        // Loops over absolute channel numbers, and each call converts its channel to a slot.
        for(int channelIdx = startChannel; channelIdx <= endChannel; channelIdx++) {
            startRecording(mediaSink,channelIdx);
        }
    }

    public void stopRecording(MediaSink mediaSink, int channel) {
        int channelIdx = getChannelIdx(channel);
        if(medproInuseFlags[channelIdx]) {
            MediaProcessor medpro = medproPool[channelIdx];
            medpro.handleMediaSinkLeft(mediaSink);
        }
    }
    
    public void stopRecording(MediaSink mediaSink) {
        for(int channelIdx = startChannel; channelIdx <= endChannel; channelIdx++) {
            stopRecording(mediaSink,channelIdx);
        }
    }

    public void handleRecordedDataPacket(RecordedDataPacket packet) {
        // The packet's channel numbers are used directly as array indexes, and numbers outside
        // either array are skipped.
        for(int channelIdx = packet.getFirstChannel(); channelIdx < packet.getFirstChannel()+packet.getNumberOfChannels(); channelIdx++) {
            if(channelIdx < 0 || channelIdx >= medproInuseFlags.length || channelIdx >= medproPool.length) {
                continue;
            }
            if(medproInuseFlags[channelIdx]) {
                // Gets a fresh 300-byte copy of this channel's block.
                byte[] data = packet.getDataForChannel(channelIdx);
                MediaProcessor medpro = medproPool[channelIdx];
                medpro.processMedia(packet.getTimeStamp(), data);
            }
        }
    }

    /**
     * For example, with a range of 10 to 13, channel 12 gives slot 2 and channel 9 gives -1.
     */
    private int getChannelIdx(int channel) {
        if ((channel < startChannel) || (channel > endChannel)) {
            return -1;
        }
        int channelIdx = channel - startChannel;
        return ((channelIdx < medproPool.length) ? channelIdx : -1);
    }
    
    private int getChannelCnt() {
        return endChannel - startChannel + 1;
    }
    
    private int startChannel;
    private int endChannel;
    
    private MediaProcessor medproPool[];
    /**
     * Runs parallel to medproPool, and true means the slot was claimed through getMediaProcessor.
     */
    private boolean medproInuseFlags[];

    private static MediaProcessorPool sInstance = null;
    
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.dsp");
}
