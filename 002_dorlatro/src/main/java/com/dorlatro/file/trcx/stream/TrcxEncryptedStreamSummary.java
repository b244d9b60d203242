/*
 * Holds the summary of an encrypted stream: the shared fields from the base summary plus a raw
 * byte array of crypto data. toString adds that data as a hex dump only when it is present.
 */
package com.dorlatro.file.trcx.stream;

import com.dorlatro.debug.HexDumpUtility;

public class TrcxEncryptedStreamSummary extends TrcxStreamSummary
{
    public byte[] cryptoData = null;

    public TrcxEncryptedStreamSummary()
    {
        super();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("TRCX Encrypted MediaStream Summary {");
        sb.append("streamNo = " + streamNumber);
        sb.append(", startSeqNo = " + startSequenceNumber);
        sb.append(", endSeqNo = " + endSequenceNumber);
        sb.append(", seqNoGaps = " + sequenceNumberGaps);
        sb.append(", startTimePosition = " + startTimePosition);
        sb.append(", endTimePosition = " + endTimePosition);
        sb.append(", hasEnded = " + hasEnded);
        sb.append(", toBeContinued = " + toBeContinued);
        // When cryptoData is null, the length and the dump are left out, and the output ends right
        // after toBeContinued.
        if (cryptoData != null)
        {
            sb.append(", cryptoData [" + cryptoData.length + "]:\n" + HexDumpUtility.format(cryptoData, 0));
        }
        sb.append("\n}");

        return sb.toString();
    }
}
