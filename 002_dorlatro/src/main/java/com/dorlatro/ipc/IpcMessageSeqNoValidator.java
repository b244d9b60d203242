package com.dorlatro.ipc;

/**
 * An IPC message sequence number validator.  Used to validate sequential
 * IPC message sequence numbers.
 * <p>
 * Special values are 0 or 1.  A sequence number of 0 ignores any order
 * check; however, to use this, a 0 seqNo message should not reset the
 * sequence number.  A sequence number of 1 is the first valid sequence
 * number.
 * <p>
 * When the maximum value for sequence numbers is reached, the sequence 
 * number validator continues with 1.
 * 
 */
public class IpcMessageSeqNoValidator
{
    /**
     * Holds the last accepted sequence number, always positive.
     */
    protected long seqNo;
    
    /**
     * Create an IPC message sequence number validator.
     */
    public IpcMessageSeqNoValidator ()
    {
        this( 1 );
    }
    
    /**
     * Create an IPC message sequence number validator based on some initial 
     * value for the sequence number.
     * 
     * @param startSeqNo the initial sequence number
     */
    public IpcMessageSeqNoValidator ( long startSeqNo )
    {
        if ( startSeqNo <= 0 ) {
            throw new IllegalArgumentException( "Initial sequence number must be > 0" );
        }
        seqNo = startSeqNo;
    }
    
    /**
     * Manually set the most recent sequence number for use as the previous 
     * sequence number.
     * 
     * @param lastSequenceNo the most recent sequence number
     */
    public void setLastSeqNo ( long lastSequenceNo )
    {
        if ( lastSequenceNo <= 0 ) {
            throw new IllegalArgumentException( "Sequence number must be > 0" );
        }
        seqNo = lastSequenceNo;
    }
    
    /**
     * Indicate whether or not a separately-provided next sequence number
     * is the one immediately following the most recent sequence number.
     * 
     * @param nextSequenceNo the next sequence number to test
     * 
     * @return returns true if the specified next sequence number is the 
     *      one immediately following the most recent sequence number
     *      or is 0; false, otherwise
     */
    public boolean isNextSeqNo ( long nextSequenceNo )
    {
        if ( nextSequenceNo < 0 ) {
            throw new IllegalArgumentException( "Sequence number must be >= 0" );
        }
        
        // A seqNo of 0 always passes and does not advance the state.
        if ( nextSequenceNo == 0 ) {
            // IGNORE SEQNO CASE
            return true;
        }
        
        boolean isNext = false;
        // The else branch can only mean seqNo equals Long.MAX_VALUE, because seqNo is a long.
        if ( seqNo < Long.MAX_VALUE ) {
            // NORMAL CASE
            isNext = ( nextSequenceNo == seqNo + 1 );
        } else if ( seqNo == Long.MAX_VALUE ) {
            // SPECIAL CASE FOR WRAPPING SEQUENCE NUMBERS
            isNext = ( nextSequenceNo == 1 );
        }
        
        return isNext;
    }
    
    /**
     * Get the gap from the most recent sequence number to another provided
     * sequence number.  The gap is the numerical difference between the
     * provided sequence number and the most recent sequence number.  If
     * that difference is more negative than half the possible range, it
     * is treated as a seqNo rollover and the gap is counted across the
     * wrap from Long.MAX_VALUE to 1.
     * 
     * @param nextSequenceNo the next sequence number to use to determine
     *      the gap
     * 
     * @return returns the gap from the most recent sequence number to
     *      the next sequence number specified; 1 for a sequence number of 0
     */
    public long getSeqNoGap ( long nextSequenceNo )
    {
        if ( nextSequenceNo < 0 ) {
            throw new IllegalArgumentException( "Sequence number must be >= 0" );
        }
        
        if ( nextSequenceNo == 0 ) {
            // IGNORE SEQNO CASE
            return 1;
        }
        
        // For example, last 5 and next 8 give a gap of 3; 0 or a negative gap means a repeat or a
        // message out of order.
        long gap = nextSequenceNo - seqNo;
        
        // A gap below about minus half the range means a wrap. For example, last Long.MAX_VALUE -
        // 1 and next 2 gives (1) + 2 = 3, which counts the step to MAX_VALUE and then to 1 and 2.
        if ( gap < -(( Long.MAX_VALUE / 2 ) + 1 )) {
            // DETECTED GAP THAT EXCEEDS HALF THE POSSIBLE RANGE
            // => CONSIDER AN ROLLOVER VALUE PATTERN VS. A CHANGE IN SIGN VALUE PATTERN
            gap = ( Long.MAX_VALUE - seqNo ) + nextSequenceNo;
        }
        
        return gap;
    }
}
