/*
 * Acts as the audio output device for its own multi-file player, so the streams and audio the
 * player produces are sent as packets to a remote host and port instead of being played. Playback
 * calls are passed to the player. Every control and media packet takes the next number from one
 * counter, starting at 0. The manager uses the session age to expire the client, and close shuts
 * down both the player and the sender.
 */
package com.talnetix.dom.player;

import com.talnetix.base.audio.AudioOutputDevice;
import com.talnetix.base.audio.MultiFilePlayer;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacketSender;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.sound.sampled.LineUnavailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotePlaybackClient implements AudioOutputDevice {

    public RemotePlaybackClient(String ipAddress, int port, String[] fileNames)
            throws IOException {
        logger.debug("Remote Play-back Client starting for " + ipAddress + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
        // The start time is recorded once, so getSessionAge measures from creation, not from when
        // playback starts.
        sessionStartTime = System.currentTimeMillis();
        packetSeqNo = 0;
        InetSocketAddress address = new InetSocketAddress(ipAddress, port);
        try {
            // The sender is created before the player because the player uses this object as its
            // device and every callback sends through the sender; if it fails, the error is logged
            // and rethrown, so no client is built.
            sender = new StreamPacketSender(address);
        } catch (IOException ex) {
            logger.error("Remote Play-back Client disabled.", ex); //$NON-NLS-1$
            throw ex;
        }
        player = new MultiFilePlayer(this);
        player.open(fileNames);
        logger.debug("Remote Play-back Client ready."); //$NON-NLS-1$
    }

    public long getSessionAge() {
        return System.currentTimeMillis() - sessionStartTime;
    }

    public void play() {
        player.play();
    }

    /**
     * Seeks first and then starts playing only if it was not already running, so a call during
     * playback just jumps.
     */
    public void play(long time) {
        player.jumpToAbsoluteTime(time);
        if (!player.isPlaying()) {
            player.play();
        }
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void jumpToAbsoluteTime(long time) {
        player.jumpToAbsoluteTime(time);
    }

    public long getCurrentAbsoluteTime() {
        return player.getCurrentAbsoluteTime();
    }

    public long getOverallStartTime() {
        return player.getOverallStartTime();
    }

    public long getLengthMs() {
        return player.getLengthMs();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.audio.AudioOutputDevice#hasCodec(java.lang.String)
     */
    @Override
    public boolean hasCodec(String codec) {
        // Every codec is accepted because the data is forwarded, not decoded here.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.audio.AudioOutputDevice#addStream(int,
     *      java.lang.String)
     */
    @Override
    public void addStream(int streamId, String codec)
            throws LineUnavailableException, IOException {
        logger.debug("Remote Play-back Client adding stream " + streamId //$NON-NLS-1$
                + " with codec " + codec); //$NON-NLS-1$
        StreamControlPacket packet = new StreamControlPacket(PLAYBACK_CHANNEL,
                streamId, codec);
        // The number is used and advanced before sending, so it advances even when a send fails;
        // here the IOException reaches the player, while removeStream and handleData log it and go
        // on.
        packet.setSeqNo(packetSeqNo);
        packetSeqNo++;
        sender.sendPacket(packet);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.audio.AudioOutputDevice#removeStream(int)
     */
    @Override
    public void removeStream(int streamId) {
        logger.debug("Remote Play-back Client removing stream " + streamId); //$NON-NLS-1$
        StreamControlPacket packet = new StreamControlPacket(PLAYBACK_CHANNEL,
                streamId);
        // A failed send leaves a gap in the numbers the receiver sees.
        packet.setSeqNo(packetSeqNo);
        packetSeqNo++;
        try {
            sender.sendPacket(packet);
        } catch (IOException e) {
            logger.error("Can not send Stream Control Packet", e); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.audio.AudioOutputDevice#close()
     */
    @Override
    public void close() {
        // The player is closed before the sender, so the sender is still open while the player
        // shuts down.
        player.close();
        sender.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.audio.AudioOutputDevice#startAudio()
     */
    @Override
    public void startAudio() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.audio.AudioOutputDevice#stopAudio()
     */
    @Override
    public void stopAudio() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.base.audio.AudioOutputDevice#handleData(long, byte[], int,
     *      int, boolean)
     */
    @Override
    public void handleData(long time, byte[] dataToWrite, int numBytesToWrite,
            int streamId, boolean replaceWithSilence) {
        // Each chunk goes out as one media packet on channel 0 with its stream id and time.
        StreamMediaPacket packet = new StreamMediaPacket(PLAYBACK_CHANNEL,
                streamId, dataToWrite, time);
        packet.setSeqNo(packetSeqNo);
        packetSeqNo++;
        try {
            sender.sendPacket(packet);
        } catch (IOException e) {
            logger.error("Can not send Stream Media Packet", e); //$NON-NLS-1$
        }
    }

    private static final int PLAYBACK_CHANNEL = 0;

    private MultiFilePlayer player;

    private StreamPacketSender sender;

    private long sessionStartTime;

    private int packetSeqNo;
    
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.player");         //$NON-NLS-1$
}
