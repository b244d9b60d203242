/*
 * Holds one player for local playback, created when the class loads, that plays one or more files
 * through the host's audio output.
 */
package com.talnetix.dom.player;

import com.talnetix.base.audio.HostAudioOutputDevice;
import com.talnetix.base.audio.MultiFilePlayer;

public class LocalPlaybackClient extends MultiFilePlayer {
    private static LocalPlaybackClient sInstance = new LocalPlaybackClient();

    public static LocalPlaybackClient getInstance() {
        return sInstance;
    }

    private LocalPlaybackClient() {
        super(new HostAudioOutputDevice());
    }
}
