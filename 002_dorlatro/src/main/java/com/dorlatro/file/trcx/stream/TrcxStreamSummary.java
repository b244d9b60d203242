/*
 * Serves as the base record for stream summaries. It has public fields for a stream number, a
 * start and end sequence number, a gap count, start and end time positions, and two status flags,
 * all starting at zero or false. The audio, data and encrypted summaries extend it and repeat the
 * same field list in their own toString.
 */
package com.dorlatro.file.trcx.stream;

public class TrcxStreamSummary
{
    public int streamNumber = 0;
    public long startSequenceNumber = 0;
    public long endSequenceNumber = 0;
    public long sequenceNumberGaps = 0;
    public long startTimePosition = 0;
    public long endTimePosition = 0;
    public boolean hasEnded = false;
    public boolean toBeContinued = false;

    public TrcxStreamSummary()
    {
        super();
    }

    /**
     * Builds a single-line listing of every field, using the same labels the subclasses use.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("TRCX MediaStream Summary {");
        sb.append("streamNo = " + streamNumber);
        sb.append(", startSeqNo = " + startSequenceNumber);
        sb.append(", endSeqNo = " + endSequenceNumber);
        sb.append(", seqNoGaps = " + sequenceNumberGaps);
        sb.append(", startTimePosition = " + startTimePosition);
        sb.append(", endTimePosition = " + endTimePosition);
        sb.append(", hasEnded = " + hasEnded);
        sb.append(", toBeContinued = " + toBeContinued);
        sb.append("}");

        return sb.toString();
    }
}
