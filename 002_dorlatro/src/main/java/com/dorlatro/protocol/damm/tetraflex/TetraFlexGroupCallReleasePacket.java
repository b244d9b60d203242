package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

/**
 * Represents a TetraFlex Group Call Release Packet.
 */
public class TetraFlexGroupCallReleasePacket {

    /**
     * The ID of the call.
     */
    private int callId;

    /**
     * Cause of the call release.
     */
    private TetraFlexReleaseCause releaseCause;
    
    
    /**
     * Process raw bytes into a TetraFlex Group Call Release Packet.
     * @param rawBytes              Raw TLV packet.
     * @throws TetraFlexException   Invalid packet.
     */
    public TetraFlexGroupCallReleasePacket(byte[] rawBytes) throws TetraFlexException {
        
        // Only the 5-byte call ID and cause are read, but an 8-byte minimum is required.
        if (rawBytes.length < 0x08 ) {
            throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Group Call release message?");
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
    
        // Non-zero group release causes are offset by 240.
        if (val != 0) {
            // For example, a wire cause of 3 maps to 243; 0 stays 0, so it is shared with the
            // duplex release causes.
            val += 240;
        }
    
        try {
            // The error message reports the shifted value, not the raw byte.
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
