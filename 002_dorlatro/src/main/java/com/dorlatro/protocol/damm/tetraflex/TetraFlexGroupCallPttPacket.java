package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Represents a TetraFlex Group Call PTT Packet.
 */
public class TetraFlexGroupCallPttPacket {

    /**
     * The ID of the call.
     */
    private int callId;

    /**
     * Details of the current talking party
     */
    private TetraFlexTalkingParty talkingParty;
    
    /**
     * PTT priority.
     */
    private int pttPriority;
 
    /**
     * Talking party details.
     */
    private TetraFlexTsi pTsi;
    private TetraFlexNumber pNumber;
    private String pDescription;

   
    
    /**
     * Process raw bytes into a TetraFlex Group Call PTT Packet.
     * @param rawBytes              Raw TLV packet.
     * @throws TetraFlexException   Invalid packet.
     */
    public TetraFlexGroupCallPttPacket(byte[] rawBytes) throws TetraFlexException {
        
        // 0x60 is 96 bytes: 4 for the call ID, 4 for priority and reserved bytes, and 88 for the
        // talking party.
        if (rawBytes.length < 0x60 ) {
            throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Group Call PTT message?");
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
        byteStream.reset();
        
        // Call ID
        callId = byteStream.read()
                + (byteStream.read() << 8)
                + (byteStream.read() << 16)
                + (byteStream.read() << 24);

        // PTT Priority
        pttPriority = byteStream.read();

        // Reserved
        byteStream.read();
        // Three reserved bytes after the one-byte priority keep the party block at offset 8.
        byteStream.read();
        byteStream.read();
        
        // Talking party details
        byte[] bb = new byte[8];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse Talking Party TSI", e);
        }
        pTsi = new TetraFlexTsi(bb);
        
        bb = new byte[16];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse Talking Party Number", e);
        }        
        pNumber = new TetraFlexNumber(bb);

        bb = new byte[64];        
        try {
            byteStream.read(bb);
        } catch (IOException e) {
            throw new TetraFlexException("Cannot parse Talking Party Description", e);
        }        
        // Trim removes the padding from the fixed 64-byte field.
        pDescription = new String(bb, StandardCharsets.UTF_8).trim();        
        
        
    }

    /**
     * @return the callId
     */
    public int getCallId() {
        return callId;
    }

    /**
     * @return the talkingParty
     */
    public TetraFlexTalkingParty getTalkingParty() {
        // Never set by the constructor, so this always returns null.
        return talkingParty;
    }


    /**
     * @return the pttPriority
     */
    public int getPttPriority() {
        return pttPriority;
    }

    /**
     * @return pTSI
     */
    public TetraFlexTsi getPTsi() {
        return pTsi;
    }

    /**
     * @return pNumber
     */
    public TetraFlexNumber getPNumber() {
        return pNumber;
    }

    /**
     * @return pDescription
     */
    public String getPDescription() {
        return pDescription;
    }    

}
