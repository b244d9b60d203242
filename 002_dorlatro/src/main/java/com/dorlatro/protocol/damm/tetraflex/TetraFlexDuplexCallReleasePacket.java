package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

/**
 * Represents a TetraFlex Duplex Call Release Packet.
 */
public class TetraFlexDuplexCallReleasePacket {

    /**
     * The ID of the call.
     */
    private int callId;

    /**
     * Cause of the call release.
     */
    private TetraFlexReleaseCause releaseCause;
    
    
    /**
     * Process raw bytes into a TetraFlex Duplex Call Release Packet.
     * @param rawBytes              Raw TLV packet.
     * @throws TetraFlexException   Invalid packet.
     */
    public TetraFlexDuplexCallReleasePacket(byte[] rawBytes) throws TetraFlexException {
        
        // Only the 4-byte call ID and 1-byte cause are read; the minimum is a full 8-byte header.
        if (rawBytes.length < 0x08 ) {
            throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Duplex Call release message?");
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
        byteStream.reset();
        
        // Call ID
        callId = byteStream.read()
                + (byteStream.read() << 8)
                + (byteStream.read() << 16)
                + (byteStream.read() << 24);
 
        // Release Cause
        int val = byteStream.read();
        try {
            // The raw cause byte is used as read; group releases shift it by 240 instead.
            releaseCause = TetraFlexReleaseCause.valueOf(val);
        } catch (IllegalArgumentException e) {
            throw new TetraFlexException("Invalid Release Cause: "+val);
        }        
        
    }

    /**
     * @return the callId
     */
    public int getCallId() {
        return callId;
    }

    /**
     * @return the releaseCause
     */
    public TetraFlexReleaseCause getReleaseCause() {
        return releaseCause;
    }


}
