package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.base.audio.MediaFormat;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.AudioMediaFormatUtility;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Per-stream frame buffer that keeps output continuous. Reads from an empty queue return silence
 * and count a fill. Later real frames and silence are then discarded against that count, so the
 * stream timeline is not shifted by the fills.
 */
public class GenVAudioStream {
    private AudioMediaFormat amf;
    private MediaFormat mf;
    private boolean activeFlag;
    private long activeFlagTimeStamp;
    private Queue<byte[]> frameQueue;
    private long fillCnt;
    
    private byte[] getSilenceFrame() {
        byte[] silenceFrame = new byte[amf.bytesPerFrame];
        if (amf.codecType == AudioCodecType.G711A || amf.codecType == AudioCodecType.G711U) {
            // For G.711 each byte is filled with the silence byte, 0xD5 for A-law and 0x7F for
            // u-law; other codecs get zero bytes.
            Arrays.fill(silenceFrame, amf.codecType == AudioCodecType.G711A ? (byte)0xD5 : (byte)0x7F);
        }
        else {
            // TODO - add silence frame initialisation for missing G723.1 and G729 comfort noise
            Arrays.fill(silenceFrame, (byte)0x0);
        }
        
        return silenceFrame;
    }
    public GenVAudioStream(AudioMediaFormat amf, MediaFormat mf) {
        this.amf = amf;
        this.mf = mf;
        this.activeFlag = true;
        this.activeFlagTimeStamp = 0;
        this.frameQueue = new LinkedList<byte[]>();
        this.fillCnt = 0;
    }
    public AudioMediaFormat getAmf() {
        return amf;
    }
    public MediaFormat getMf() {
        return mf;
    }
    public boolean isActive() {
        return activeFlag;
    }
    /**
     * Going from inactive to active queues silence for the whole inactive gap. The timestamp is
     * recorded on every state change, and a repeated state is ignored.
     */
    public void setActive(boolean active, long timeStamp) {
        // Ignore request if state unchanged
        if ((activeFlag && active) || (!activeFlag && !active)) {
            return;
        }

        activeFlag = active;
        if (activeFlag == true) {
            long inactiveDuration = timeStamp - activeFlagTimeStamp;
            addSilenceDuration(inactiveDuration);
        }
        activeFlagTimeStamp = timeStamp;
    }
    
    public boolean hasFrame() {
        return (frameQueue.isEmpty()) ? false : true;
    }
    public int getFrameCount() {
        return frameQueue.size();
    }
    public byte[] getFrame() {
        byte[] frame = frameQueue.poll();
        if (frame == null) {
            frame = getSilenceFrame();
            ++fillCnt;
        }
        
        return frame;
    }
    /**
     * Each fill already handed out stands in for one incoming frame, so that many real frames are
     * dropped before queuing resumes.
     */
    public void addFrame(byte[] frameBytes) {
        // Is fill deduction allowed
        if (fillCnt > 0) {
            --fillCnt;
            return;
        }

        // Add frame
        frameQueue.offer(frameBytes);
    }
    
    public void addSilenceDuration(long duration) {
        float frameDuration = AudioMediaFormatUtility.getFrameDuration(amf);

        // Is silence duration less than one frame
        if (duration < frameDuration) {
            return;
        }

        // Divide duration by frame size to define number of fills required
        long frameCnt  = (long)(duration / frameDuration);

        // Is fill deduction allowed
        if (fillCnt > 0) {
            // Outstanding fills are subtracted first. With 5 fills and 3 frames, fills drop to 2
            // and nothing is queued. With 2 fills and 5 frames, 3 frames are queued.
            if (frameCnt < fillCnt) {
                fillCnt -= frameCnt;
                return;
            }

            frameCnt -= fillCnt;
            fillCnt = 0;
        }
        
        // Add silence frames to the output stream
        addSilenceFrames(frameCnt);
    }
    
    public void addSilenceFrames(long frameCnt) {
        // Add frames representing silence
        long framesToAdd = frameCnt;
        while (framesToAdd > 0) {
            --framesToAdd;
            
            // Is fill deduction allowed
            if (fillCnt > 0) {
                --fillCnt;
                continue;
            }
            
            // Add fill frame
            frameQueue.offer(getSilenceFrame());
        }
    }

}
