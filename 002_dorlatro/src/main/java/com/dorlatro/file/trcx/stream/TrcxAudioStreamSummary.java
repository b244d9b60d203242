/*
 * Holds the summary of one audio stream: the shared fields from the base summary plus an audio
 * media format and a stats record. Both extra fields are assigned directly by callers, and
 * toString prints the whole set as text.
 */
package com.dorlatro.file.trcx.stream;

import com.dorlatro.media.AudioMediaFormat;

public class TrcxAudioStreamSummary extends TrcxStreamSummary
{
    public AudioMediaFormat format = null;
    /**
     * Starts as an empty stats object with all counts zero and no custom stats, so toString can
     * print it even if no caller fills it in.
     */
    public TrcxStreamStats stats = new TrcxStreamStats();

    public TrcxAudioStreamSummary()
    {
        super();
    }

    /**
     * Prints the base fields in the same order as the base summary, then puts the format and the
     * stats each on their own bracketed line.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("TRCX Audio MediaStream Summary {");
        sb.append("streamNo = " + streamNumber);
        sb.append(", startSeqNo = " + startSequenceNumber);
        sb.append(", endSeqNo = " + endSequenceNumber);
        sb.append(", seqNoGaps = " + sequenceNumberGaps);
        sb.append(", startTimePosition = " + startTimePosition);
        sb.append(", endTimePosition = " + endTimePosition);
        sb.append(", hasEnded = " + hasEnded);
        sb.append(", toBeContinued = " + toBeContinued);
        sb.append(",\n[" + format.toString() + "]");
        sb.append(",\n[" + stats.toString() + "]");
        sb.append("\n}");

        return sb.toString();
    }
}
