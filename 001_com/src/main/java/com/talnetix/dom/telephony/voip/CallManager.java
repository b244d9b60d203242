/*
 * Holds the channel allocator and media processor pool passed to the constructor and returns them
 * through getters. The packet, shutdown and call-listener join and leave handlers have empty
 * bodies, so on a plain CallManager they take their arguments and do nothing.
 */
package com.talnetix.dom.telephony.voip;

import com.talnetix.dom.telephony.CallEventListener;

public class CallManager implements PacketProcessor {

    protected ChannelAllocator channelAllocator; 
    protected MediaProcessorPool medproPool;
    
    public CallManager(ChannelAllocator channelAllocator, MediaProcessorPool medproPool) {
        this.channelAllocator = channelAllocator;
        this.medproPool = medproPool;
    }
    
    public ChannelAllocator getChannelAllocator() {
        return channelAllocator;
    }

    public MediaProcessorPool getMedproPool() {
        return medproPool;
    }
    
    /**
     * This is the PacketProcessor callback, and the packet it receives is ignored here.
     */
    public void processPacket(Packet packet) {
    }

    public void shutdown() {        
    }

    public void handleCallListenerJoined(CallEventListener monitor, int channelId) {
    }
    
    public void handleCallListenerJoined(CallEventListener monitor) {
    }
    
    public void handleCallListenerLeft(CallEventListener monitor, int channelId) {
    }
    
    public void handleCallListenerLeft(CallEventListener monitor) {
    }
}
