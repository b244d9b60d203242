/*
 * Binds a media processor to one channel id and one network connector. Every lifecycle and media
 * hook has an empty body, so when the pool calls startRecording, stopRecording, reset or
 * processMedia on a plain instance, nothing happens.
 */
package com.talnetix.dom.telephony.voip;

import com.talnetix.dom.telephony.MediaSink;

public class MediaProcessor {

    protected NetworkConnector networkConnector;

    protected int channelId;

    public MediaProcessor(NetworkConnector networkConnector, int channelId) {

        this.networkConnector = networkConnector;

        this.channelId = channelId;

    }

    public NetworkConnector getNetworkConnector() {

        return networkConnector;

    }

    public int getChannelId() {

        return channelId;

    }

    public void reset() {

    }

    public void handleMediaSinkJoined(MediaSink sink) {

    }

    public void handleMediaSinkLeft(MediaSink sink) {

    }

    public void startProcessing() {

    }

    public void stopProcessing() {

    }

    public void startRecording() {

    }

    public void stopRecording() {

    }

    public void processMedia() {

    }

}
