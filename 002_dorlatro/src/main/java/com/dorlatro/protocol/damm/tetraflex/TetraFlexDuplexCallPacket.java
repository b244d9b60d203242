/*
 * Decodes one fixed-layout duplex call record from a byte array in the constructor and exposes the
 * fields through getters only. The layout is an 8-byte header (4-byte little-endian call ID,
 * action, timeout, priority, reserved byte) followed by an A-party and then a B-party block, each
 * an 8-byte TSI, a 16-byte number and a 64-byte description. A short buffer, an unknown action
 * code or a failed read all surface as TetraFlexException.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Represents a TetraFlex Duplex Call Packet.
 */
public class TetraFlexDuplexCallPacket {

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
     * A-party details.
     */
    private TetraFlexTsi aTsi;
    private TetraFlexNumber aNumber;
    private String aDescription;

    /**
     * B-party details
     */
    private TetraFlexTsi bTsi;
    private TetraFlexNumber bNumber;
    private String bDescription;
   
    
    /**
     * Process raw bytes into a TetraFlex Duplex Call Packet.
     * @param rawBytes              Raw TLV packet.
     * @throws TetraFlexException   Invalid packet.
     */
    public TetraFlexDuplexCallPacket(byte[] rawBytes) throws TetraFlexException {
        
        // 0xB8 is 184 bytes: the 8-byte header plus two 88-byte party blocks (8 + 16 + 64), so
        // past this check every read below gets real data rather than end-of-stream.
        if (rawBytes.length < 0xB8 ) {
            throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Duplex Call message?");
        }
        // Fields are read strictly in order from this stream, so reordering any read shifts every
        // later field. The call ID is little-endian: bytes 01 02 00 00 give 1 + (2 << 8) = 513.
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
            // The byte at offset 4 must be 0 to 3; valueOf throws otherwise, and the rethrown
            // message carries the bad value.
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

        // A-party details
        byte[] bb = new byte[8];        
        try {
            // The try is required because read(byte[]) declares IOException; this fills bb with
            // offsets 8 to 15.
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse A-TSI", e);
        }
        aTsi = new TetraFlexTsi(bb);
        
        bb = new byte[16];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse A-Number", e);
        }        
        // Offsets 16 to 31; the B-party block repeats this pattern starting at offset 96.
        aNumber = new TetraFlexNumber(bb);

        bb = new byte[64];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse A-Description", e);
        }        
        // String.trim strips leading and trailing characters up to U+0020, which includes NUL, so
        // a short name padded with zero bytes comes back without them.
        aDescription = new String(bb, StandardCharsets.UTF_8).trim();        
        
        // B-party details
        bb = new byte[8];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse B-TSI", e);
        }
        bTsi = new TetraFlexTsi(bb);
        
        bb = new byte[16];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse B-Number", e);
        }        
        bNumber = new TetraFlexNumber(bb);

        bb = new byte[64];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse B-Description", e);
        }        
        // Offsets 120 to 183, the last bytes the length check guarantees.
        bDescription = new String(bb, StandardCharsets.UTF_8).trim();        
        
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
     * @return the aTsi
     */
    public TetraFlexTsi getATsi() {
        return aTsi;
    }

    /**
     * @return the aNumber
     */
    public TetraFlexNumber getANumber() {
        return aNumber;
    }

    /**
     * @return the aDescription
     */
    public String getADescription() {
        return aDescription;
    }

    /**
     * @return the bTsi
     */
    public TetraFlexTsi getBTsi() {
        return bTsi;
    }

    /**
     * @return the bNumber
     */
    public TetraFlexNumber getBNumber() {
        return bNumber;
    }

    /**
     * @return the bDescription
     */
    public String getBDescription() {
        return bDescription;
    }
 

}
