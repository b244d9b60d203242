package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

/**
 * Represents a TetraFlex Group Call PTT Idle Packet.
 */
public class TetraFlexGroupCallPttIdlePacket {

    /**
     * The ID of the call.
     */
    private int callId;


    
    
    /**
     * Process raw bytes into a TetraFlex Group Call PTT Idle Packet.
     * @param rawBytes              Raw TLV packet.
     * @throws TetraFlexException   Invalid packet.
     */
    public TetraFlexGroupCallPttIdlePacket(byte[] rawBytes) throws TetraFlexException {
        
        // The call ID takes only 4 bytes, but an 8-byte minimum is required.
        if (rawBytes.length < 0x08 ) {
            throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Group Call PTT Idle message?");
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
        byteStream.reset();
        
        // Call ID
        callId = byteStream.read()
                + (byteStream.read() << 8)
                + (byteStream.read() << 16)
                + (byteStream.read() << 24);
 
        
    }

    /**
     * @return the callId
     */
    public int getCallId() {
        return callId;
    }


}
