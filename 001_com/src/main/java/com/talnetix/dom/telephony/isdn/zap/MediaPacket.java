package com.talnetix.dom.telephony.isdn.zap;

import java.util.Arrays;

/**
 * The main purpose is a data transfer object for holding data and state
 *  information.
 *
 */
class MediaPacket {
    
    /**
     * Creates a new instance of MediaPacket
     */
    public MediaPacket() {
        // Both buffers are sized once and reused; callers fill them in place through the getters.
        txBuffer = new byte[MEDIA_BUFFER_SIZE];
        rxBuffer = new byte[MEDIA_BUFFER_SIZE];
    }
    
    public int getHandle() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    
    public byte[] getTxBuffer() { return txBuffer; }
    public byte[] getRxBuffer() { return rxBuffer; }
    
    public String toString() {
        
        StringBuffer sb = new StringBuffer();
        sb.append("MediaPacket ----\n");
        // A handle of -1 means the packet has not yet been bound to a channel.
        sb.append("handle=" + handle + "\n");
        // Prints every byte of both buffers, 640 values per packet, so the output is large.
        sb.append(Arrays.toString(txBuffer) + "\n");
        sb.append(Arrays.toString(rxBuffer) + "\n");
        
        return sb.toString();
    } // toString
    
    
    
    /** ISDN channel this media applies to (handle). */
    private int handle = -1;
    
    /** Buffer containing caller's reverse direction media. */
    private byte[] txBuffer;
    /** Buffer containing caller's forward direction media. */
    private byte[] rxBuffer;
    
    /** Size of tx and rx buffers. */
    public static final int MEDIA_BUFFER_SIZE = 320;
    
} // class MediaPacket
