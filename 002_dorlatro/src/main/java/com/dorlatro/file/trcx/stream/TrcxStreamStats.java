/*
 * Holds the stats for one stream: three long counters and an optional custom byte block. They
 * round-trip through a fixed binary form. toByteArray writes that form, fromByteArray fills an
 * existing object from it, and isSameAs compares every field. That comparison can check a round
 * trip.
 */
package com.dorlatro.file.trcx.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TrcxStreamStats
{
    public long totalBytes = 0;
    public long mediaBytes = 0;
    public long totalDuration = 0;
    
    public byte[] customStats = null;
    
    public TrcxStreamStats()
    {
        super();
    }
    
    /**
     * Compares the three counters and then the custom bytes with Arrays.equals. Two null arrays
     * count as equal, but null and an empty array do not.
     */
    public boolean isSameAs(TrcxStreamStats other)
    {
        if (this.totalBytes != other.totalBytes) return false;
        if (this.mediaBytes != other.mediaBytes) return false;
        if (this.totalDuration != other.totalDuration) return false;
        
        if (!Arrays.equals(this.customStats, other.customStats)) return false;
        
        return true;
    }
    
    /**
     * DataOutputStream writes each value big-endian. With no custom stats the result is 8+8+8+4 =
     * 28 bytes, and every custom byte adds one more.
     */
    public byte[] toByteArray() throws IOException
    {
        /*
         *  long totalBytes
         *  long mediaBytes
         *  long totalDuration
         *  int customStatsLen
         *  byte[customStatsLen] customStats
         */

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeLong(totalBytes);
            dos.writeLong(mediaBytes);
            dos.writeLong(totalDuration);
            // Null and an empty array are both written as length 0. Both therefore read back as
            // null, so an empty array does not survive a round trip unchanged.
            int dataLen = (customStats == null)? 0 : customStats.length;
            dos.writeInt(dataLen);
            if (dataLen > 0) dos.write(customStats);
        }
        finally
        {
            // Errors on close are ignored. Everything has already been written to the in-memory
            // buffer, which is read just below.
            try { dos.close(); } catch (IOException ioe) {}
        }

        return baos.toByteArray();
    }

    /**
     * Overwrites this object's fields in the same order toByteArray writes them. Null or
     * zero-length input returns at once and leaves every field as it was.
     */
    public void fromByteArray(byte[] data) throws IOException
    {
        if ((data == null) || (data.length <= 0)) return;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            // If fewer than 28 bytes are supplied, readLong or readInt throws EOFException, and
            // some counters may already have been overwritten.
            totalBytes = dis.readLong();
            mediaBytes = dis.readLong();
            totalDuration = dis.readLong();

            // Cleared before the length is read, so input with a zero or negative length leaves
            // customStats null instead of keeping an older array.
            customStats = null;
            int dataLen = dis.readInt();
            if (dataLen > 0)
            {
                // Checks the declared length against the bytes that are left before allocating. A
                // corrupt length such as 2,000,000 with only 10 bytes left fails here and
                // allocates nothing. Any trailing bytes beyond the declared length are ignored.
                int dataAvailable = bais.available();
                if (dataLen > dataAvailable) throw new IOException("Expected " + dataLen + " but only " + dataAvailable + " custom stats bytes available");
                customStats = new byte[dataLen];
                if (dataLen > 0)
                {
                    // A read on a byte array stream returns everything asked for when that many
                    // bytes are available, which the check above made sure of, so a short count
                    // would mean inconsistent input.
                    int dataRead = dis.read(customStats);
                    if (dataRead != dataLen) throw new IOException("Expected " + dataLen + " but read " + dataRead + " custom stats bytes");
                }
            }
        }
        finally
        {
            try { dis.close(); } catch (IOException ioe) {}
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("TRCX Audio MediaStream Stats {");
        sb.append("totalBytes = " + totalBytes);
        sb.append(", mediaBytes = " + mediaBytes);
        sb.append(", totalDuration = " + totalDuration);

        if (customStats != null) { sb.append(", customStats.length = " + customStats.length); }
        sb.append(", customStats = ");
        if (customStats != null)
        {
            // Each byte is printed as a signed Java byte, so {1, (byte)0xFF} prints as "[1],
            // [-1]". The separator is left off after the last element.
            for (int idx = 0;  idx < customStats.length;  idx++)
            {
                sb.append("[" + String.valueOf(customStats[idx]) + "]");
                if (idx < customStats.length-1) sb.append(", ");
            }
        }
        else { sb.append("null"); }

        sb.append("}");

        return sb.toString();
    }
}
