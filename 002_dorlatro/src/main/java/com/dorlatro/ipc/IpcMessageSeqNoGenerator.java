package com.dorlatro.ipc;

/**
 * An IPC message sequence number generator.  Used to create a sequence
 * of unique sequence numbers starting from some initial value.  When the
 * maximum value for sequence numbers is reached, the sequence number
 * generator continues with 1.
 * <p>
 * The sequence number of 0 is reserved as an invalid sequence number.
 * The sequence number of 1 is the first valid sequence number.
 * 
 */
public class IpcMessageSeqNoGenerator
{
    /**
     * The starting sequence number.
     */
    public static final long START_SEQNO = 1;
    
    /**
     * The ignore sequence number.
     */
    public static final long IGNORE_SEQNO = 0;
    
    /**
     * Holds the value returned next; it always stays in 1 to Long.MAX_VALUE.
     */
    protected long seqNo;
    
    /**
     * Create an IPC message sequence number generator.
     */
    public IpcMessageSeqNoGenerator ()
    {
        this( START_SEQNO );
    }
    
    /**
     * Create an IPC message sequence number generator based on some initial 
     * value for the sequence number.
     * 
     * @param initialSeqNo the initial sequence number
     */
    public IpcMessageSeqNoGenerator ( long initialSeqNo )
    {
        // 0 is kept for messages that skip the order check, so it is never produced.
        if ( initialSeqNo <= IGNORE_SEQNO ) {
            throw new IllegalArgumentException( "Initial sequence number must be > 0" );
        }
        seqNo = initialSeqNo;
    }
    
    /**
     * Get the next sequence number.  The sequence number generator always
     * returns a positive value.
     * 
     * @return returns a positive next sequence number
     */
    public long getNextSeqNo ()
    {
        long nextSeqNo = seqNo;
        
        // Wraps to 1 rather than overflowing to a negative number. After Long.MAX_VALUE the next
        // value is 1, skipping 0.
        if ( seqNo == Long.MAX_VALUE ) { 
            // NEXT SEQ NO FOR MAX IS 1
            seqNo = START_SEQNO;
        } else {
            // OTHERWISE NEXT SEQNO CONTINUES
            seqNo += 1;
        }
        
        return nextSeqNo;
    }
}
