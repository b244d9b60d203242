package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Represents a TetraFlex Group Call Packet.
 */
public class TetraFlexGroupCallPacket {

    /**
     * The ID of the call.
     */
    private int callId;

    /**
     * Type of call action.
     */
    private TetraFlexCallAction callAction;

    /**
     * Call priority.
     */
    private int callPriority;
 
    /**
     * Auto hang-up timeout.
     */
    private int timeOut;
    
    /**
     * Group details.
     */
    private TetraFlexTsi gTsi;
    private TetraFlexNumber gNumber;
    private String gDescription;

   
    
    /**
     * Process raw bytes into a TetraFlex Group Call Packet.
     * @param rawBytes              Raw TLV packet.
     * @throws TetraFlexException   Invalid packet.
     */
    public TetraFlexGroupCallPacket(byte[] rawBytes) throws TetraFlexException {
        
        // 0x60 is 96 bytes: an 8-byte header plus one group block of 8 + 16 + 64 = 88.
        if (rawBytes.length < 0x60 ) {
            throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Group Call message?");
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
        byteStream.reset();
        
        // Call ID
        callId = byteStream.read()
                + (byteStream.read() << 8)
                + (byteStream.read() << 16)
                + (byteStream.read() << 24);
 
        // Call Action
        int val = byteStream.read();
        try {
            // Only action codes 0 to 3 are accepted; anything else is rethrown as
            // TetraFlexException.
            callAction = TetraFlexCallAction.valueOf(val);
        } catch (IllegalArgumentException e) {
            throw new TetraFlexException("Invalid Action: "+val);
        }
                
        // Call Time Out
        timeOut = byteStream.read();
        
        // Call Priority
        callPriority = byteStream.read();

        // Reserved
        byteStream.read();

        // Group details
        byte[] bb = new byte[8];        
        try {
            // The length check above ensures this 8-byte read is complete.
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse Group-TSI", e);
        }
        gTsi = new TetraFlexTsi(bb);
        
        bb = new byte[16];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse Group-Number", e);
        }        
        gNumber = new TetraFlexNumber(bb);

        bb = new byte[64];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse Group-Description", e);
        }        
        // Trim removes the trailing padding from the fixed 64-byte field.
        gDescription = new String(bb, StandardCharsets.UTF_8).trim();        
        
        
    }

    /**
     * @return the callId
     */
    public int getCallId() {
        return callId;
    }

    /**
     * @return the callAction
     */
    public TetraFlexCallAction getCallAction() {
        return callAction;
    }

    /**
     * @return the callPriority
     */
    public int getCallPriority() {
        return callPriority;
    }

    /**
     * @return the timeOut
     */
    public int getTimeOut() {
        return timeOut;
    }

    /**
     * @return gTSI
     */
    public TetraFlexTsi getGTsi() {
        return gTsi;
    }

    /**
     * @return gNumber
     */
    public TetraFlexNumber getGNumber() {
        return gNumber;
    }

    /**
     * @return gDescription
     */
    public String getGDescription() {
        return gDescription;
    }

}
