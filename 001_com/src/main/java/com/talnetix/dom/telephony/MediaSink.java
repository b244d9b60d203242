package com.talnetix.dom.telephony;

import com.talnetix.base.audio.MediaFormat;

/**
 * Receiver of the media of a channel. A channel carries one or more streams; each
 * stream is announced, then gets media buffers and is finally terminated.
 */
public interface MediaSink
{
    void handleNewStream(long time, int channelID, int streamID, MediaFormat format);
    void handleNewMediaFormat(int channelID, int streamID, MediaFormat format);
    void handleMedia(long time, int channelID, int streamID, byte[] mediaBuffer, int bufferContent);
    void handleTerminateStream(long time, int channelID, int streamID);
}
