/*
 * Groups packets into a page framed by a mark, a time offset from file start, a checksum and a
 * packet count, and writes each packet in its own layout. Writers add packets in order, and the
 * first one fixes the page time. Readers scan forward to the next mark, read the fields and
 * packets, then verify an Adler-32 checksum over all payloads. A cursor hands packets out one at a
 * time and can step back to return the last one.
 */
package com.dorlatro.file.trc;

import com.dorlatro.file.MarkMatcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.zip.Adler32;

public class TrcFilePage {

    private LinkedList<TrcFilePacket> packetList = new LinkedList<TrcFilePacket>();
    private int relativeTime;
    private long fileStartTime;
    /**
     * Cursor for getPacket. read resets it, while addPacket leaves it alone.
     */
    private int nextPacket = 0;

    /**
     * Computes Adler-32 over the payloads of all packets in list order, skipping null payloads, so
     * reordering packets changes the result. The 32-bit value is cast to int, which keeps its
     * bits.
     */
    private int getChecksum() {

        Adler32 checksumCalculator = new Adler32();
        TrcFilePacket p = null;
        int i;

        checksumCalculator.reset();
        
        for (i = 0 ; i < packetList.size() ; i++) {
        	p = packetList.get(i);
        	if (p.getData() != null) {
        		checksumCalculator.update(p.getData());        		
        	}        	
        }
        
        return (int)checksumCalculator.getValue();
    }
    
    public TrcFilePage() {
        fileStartTime = 0L;
        relativeTime = 0;
    }

    public TrcFilePage(long fileStartTime) {
        this.fileStartTime = fileStartTime;
        this.relativeTime = 0;
    }

    /**
     * Only the first packet fixes relativeTime. With fileStartTime 1000 and a first packet time of
     * 1250 it becomes 250, and later packets do not change it.
     */
    public void addPacket(TrcFilePacket packet) {
        if (packetList.isEmpty()) {
            relativeTime = (int)(packet.getTime() - fileStartTime);
        }
        packetList.addLast(packet);
    }

    /**
     * Returns null once the cursor passes the last packet; packets stay in the list.
     */
    public TrcFilePacket getPacket() {
        if (nextPacket >= packetList.size()) {
            return null;
        }
        return packetList.get(nextPacket++);
    }

    public void putBackPacket(TrcFilePacket packet) {
        // The last returned packet is put back by stepping the cursor back; any other packet goes
        // to the head of the list.
        if (nextPacket > 0 && packetList.get(nextPacket - 1) == packet) {
            nextPacket--;
        } else {
            packetList.addFirst(packet);
        }
    }

    public int getPacketCnt() {
        return packetList.size();
    }

    public void write(DataOutputStream dos) throws IOException {
        int i;

        dos.write(TrcFileConstants.PAGE_MARK);
        dos.writeInt(relativeTime);
        // The checksum is computed from the packets at write time, so it matches whatever the page
        // holds now.
        dos.writeInt(getChecksum());
        // The count is written as a single byte, so more than 255 packets wrap.
        dos.writeByte(packetList.size());
        for (i = 0 ; i < packetList.size() ; i++) {
            packetList.get(i).write(dos);
        }
    }

    public void read(DataInputStream dis) throws IOException {

        int readPacketCnt, idx;
        byte b;
        int readChecksum;
        TrcFilePacket p;

        // All state is reset first, so one page object can be read into repeatedly.
        packetList = new LinkedList<TrcFilePacket>();
        nextPacket = 0;
        relativeTime = 0;

        // Bytes before the page mark are skipped, so reading can resume after stray data. At end
        // of stream, readByte throws EOFException.
        MarkMatcher matcher = new MarkMatcher(TrcFileConstants.PAGE_MARK);
        matcher.reset();
        while (!matcher.isMatching()) {
            b = dis.readByte();
            matcher.add(b);
        }

        relativeTime = dis.readInt();
        readChecksum = dis.readInt();
        // The count byte is read unsigned, giving 0 to 255 packets.
        readPacketCnt = dis.readUnsignedByte();
        for (idx = 0 ; idx < readPacketCnt ; idx++) {
            p = new TrcFilePacket();
            p.read(dis);
            packetList.add(p);
        }
        
        // The check runs only after every packet is read, so on a mismatch the stream already sits
        // past the whole page.
        if (readChecksum != getChecksum()) {
        	throw new TrcChecksumException();
        }
    }
    
    public String toString() {

        StringBuffer sb = new StringBuffer();
        int idx;

        sb.append("Page {");
        sb.append("time = " + relativeTime);
        sb.append(", checksum = " + getChecksum());
        
        sb.append(", packets = ");
        for (idx = 0 ; idx < packetList.size() ; idx++) {
            sb.append("[" + packetList.get(idx).toString() + "]");
            if (idx < packetList.size()-1) {
                sb.append(", ");
            }
        }
        sb.append("}");

        return sb.toString();
    }
}
