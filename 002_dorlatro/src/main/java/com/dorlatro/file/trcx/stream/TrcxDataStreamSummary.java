/*
 * Holds the summary of one data stream: the shared fields from the base summary plus a data media
 * format that callers assign. toString prints the shared fields and then the format on its own
 * bracketed line.
 */
package com.dorlatro.file.trcx.stream;

import com.dorlatro.media.DataMediaFormat;

public class TrcxDataStreamSummary extends TrcxStreamSummary
{
    public DataMediaFormat format = null;

    public TrcxDataStreamSummary()
    {
        super();
    }

    /**
     * Lists the same base fields as the other summaries, so one log layout covers every kind of
     * stream.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("TRCX Data MediaStream Summary {");
        sb.append("streamNo = " + streamNumber);
        sb.append(", startSeqNo = " + startSequenceNumber);
        sb.append(", endSeqNo = " + endSequenceNumber);
        sb.append(", seqNoGaps = " + sequenceNumberGaps);
        sb.append(", startTimePosition = " + startTimePosition);
        sb.append(", endTimePosition = " + endTimePosition);
        sb.append(", hasEnded = " + hasEnded);
        sb.append(", toBeContinued = " + toBeContinued);
        sb.append(",\n[" + format.toString() + "]");
        sb.append("\n}");

        return sb.toString();
    }
}
