package com.talnetix.base.audio.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.zip.Adler32;

/**
 * A collection of packets occuring close to each other in time.
 * The file format of the \u2033base track\u2033 is composed of a
 *sequence of pages. Each page starts with a mark so that reading
 *can locate the start of the next page.
 *A page consists of 
 *- a 4 byte MARK, the chars "PAGE"
 *- a 4 byte big-endian value which is the start time of the page as offset in ms from file start time
 *- a 4 byte big-endian value which is an Adler32 checksum over the packet data blocks
 *- a 1 byte integer giving the number of packets in the page                
 *- a sequence of packets each one encoded as:
 *            - 1 byte  packet type:  0 audio, 1 silence, 2 missing, 3 stream start, 4 stream end
 *            - 8 byte absolute time in ms of the data in packet
 *            - 4 byte big-endian stream number
 *            - 4 byte big-endian data block size
 *            - a raw data block 
 */
public class Page {
	/**
	 * The bytes spell "PAGE" in ASCII.
	 */
	private static byte PAGE_MARK[] = { 80, 65, 71, 69 };
	private LinkedList packets = new LinkedList();
	private Adler32 checksum = new Adler32();
	private long fileStartTime;
	MarkMatcher matcher = new MarkMatcher(PAGE_MARK);
	int nextPacket = 0;
	/**
	 * -1 means no packet has been added yet. The first added packet sets the offset.
	 */
	private int startTimeOffset = -1;

	public Page(long fileStartTime) {
		this.fileStartTime = fileStartTime;
	}

	public void clear() {
		packets.clear();
		checksum.reset();
		nextPacket = 0;
		startTimeOffset = -1;
	}

	public void addPacket(Packet iPacket) {
		if (packets.isEmpty()) {

			// Offset of the first packet from the file start, in ms, narrowed to int.
			startTimeOffset = (int) (iPacket.getTime() - fileStartTime);
		}
		packets.addLast(iPacket);
	}

	public Packet getPacket() {
		if (nextPacket >= packets.size()) {
			return null;
		}
		return (Packet) packets.get(nextPacket++);
	}

	/**
	 * Also true when the page is empty, because size()-1 is then -1.
	 */
	public boolean isLastPacket() {
		return nextPacket >= packets.size() - 1;
	}

	/**
	 * Inserts at the front without moving nextPacket, so the packet is only returned again once
	 * nextPacket is 0.
	 */
	public void putBackPacket(Packet it) {
		packets.addFirst(it);
	}

	public int getNumberOfPackets()
	{
		return packets.size();
	}

	/**
	 * Adler32 over the packet data blocks in order. Packets without data are skipped. The value is
	 * narrowed to int to match the 4-byte field.
	 */
	private int getChecksum() {
		checksum.reset();
		for (int idx = 0; idx < packets.size(); ++idx) {
			Packet pkt = (Packet) packets.get(idx);
			if (pkt.getData() != null) {
				checksum.update(pkt.getData());
			}
		}
		return (int) checksum.getValue();
	}

	/**
	 * An empty page writes nothing at all, not even the mark.
	 */
	public void write(RandomAccessFile os) throws IOException {
		if (packets.size() == 0) {
			return;
		}

		os.write(PAGE_MARK);
		os.writeInt(startTimeOffset);
		os.writeInt(getChecksum());
		// Only the low byte of the count is written, so more than 255 packets per page cannot be
		// read back correctly.
		os.writeByte(packets.size());
		for (int i = 0; i < packets.size(); i++) {
			((Packet) packets.get(i)).write(os);
		}
	}

	public void write(DataOutputStream dao) throws IOException {
		if (packets.size() == 0) {
			return;
		}

		dao.write(PAGE_MARK);
		dao.writeInt(startTimeOffset);
		dao.writeInt(getChecksum());
		dao.writeByte(packets.size());
		for (int i = 0; i < packets.size(); i++) {
			((Packet) packets.get(i)).write(dao);
		}
	}

	/**
	 * Reads byte by byte until the last four bytes equal the mark. At end of file it throws
	 * EOFException.
	 */
	public void skipPageMark(RandomAccessFile os) throws IOException {
		matcher.reset();
		while (!matcher.isMatching()) {
			byte b = os.readByte();
			matcher.add(b);
		}
	}

	public void read(RandomAccessFile os) throws IOException {
		packets.clear();
		nextPacket = 0;
		boolean ok = false;
		while (!ok) {
			skipPageMark(os);
			// The stored offset is read to move past the field and is then unused. addPacket
			// recomputes startTimeOffset from the packet times.
			long offset = (long)os.readInt();
			checksum.reset();
			int crc32 = os.readInt();
			// The count is read as an unsigned byte, 0 to 255.
			int numpack = os.readUnsignedByte();
			for (int i = 0; i < numpack; i++) {

				Packet p = Packet.read(os);
				if (p.getData() != null) {
					checksum.update(p.getData());
				}
				addPacket(p);
			}
			// A mismatch throws at once, so the loop never runs a second time.
			ok = ((int) checksum.getValue() == crc32);
			if (!ok) {
				throw new IOException("Bad checksum in TRC file");
			}
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Page {");
		sb.append("time = " + startTimeOffset);
		sb.append(", checksum = " + getChecksum());
		sb.append(", packets = ");
		for (int idx = 0; idx < packets.size(); ++idx) {
			sb.append("[" + packets.get(idx).toString() + "]");
			if (idx < packets.size() - 1)
				sb.append(", ");
		}
		sb.append("}");
		return sb.toString();
    }
}
