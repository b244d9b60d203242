package com.dorlatro.protocol.rtp;

/**
 * Buffer in which received RTP packets are placed before they are passed to
 * further processing logic. The buffer corrects minor packet ordering problems.
 * 
 * @see RtpPacket
 */
public class JitterBuffer {
	/**
	 * Capacity in sequence-number slots, not bytes; one slot per sequence number between the
	 * oldest unread packet and the newest one added.
	 */
	private static final int DEFAULT_BUFFER_SIZE  = 1000;
	private static final int DEFAULT_LOW_WATERMARK  = 20;
	private static final int DEFAULT_HIGH_WATERMARK = 600;

	private RtpPacket[] packetsBuffer;
	/**
	 * At or below this count isLowFull() is true; the constructor keeps it in 1..bufferSize-1.
	 */
	private int lowWatermark;
	/**
	 * At or above this count isHighFull() is true; the constructor keeps it in
	 * lowWatermark..bufferSize-1.
	 */
	private int highWatermark;
	private boolean gotFirstPacket;
	/**
	 * Slot of the highest sequence number accepted so far; -1 until the first packet arrives.
	 */
	private int lastAddIndex;
	/**
	 * Slot that get() and peek() read next; -1 until the first packet sets it.
	 */
	private int nextGetIndex;
	/**
	 * Counts slots from nextGetIndex to lastAddIndex, including gaps for packets not yet received,
	 * so get() can return null for a missing packet.
	 */
	private int packetCount;
	private int lastSequenceNumber;
	private long currentSsrcIdentifier;
	private long overflowPacketCount;
	private long earlyPacketCount;

	/**
	 * Corrected modulus operator which works with negative operands.
	 */
	private int safeModulus(int operand, int mod) {
		// Java's % keeps the sign of the operand, e.g. -3 % 1000 is -3; adding mod gives 997.
		int m = operand % mod;
		if (m < 0) {
			m += mod;
		}
		return m;
	}

	/**
	 * Creates a jitter buffer with default size and watermarks.
	 */
	public JitterBuffer() {
		this(DEFAULT_BUFFER_SIZE, DEFAULT_LOW_WATERMARK,
				DEFAULT_HIGH_WATERMARK);
	}

	/**
	 * Creates a jitter buffer with specified size and watermarks.
	 */
	public JitterBuffer(int bufferSize, int lowWatermark, int highWatermark) {
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("Buffer size must be > 0");
		}
		if ((lowWatermark <= 0) || (lowWatermark >= bufferSize)) {
			throw new IllegalArgumentException("Invalid law watermark");
		}
		if ((highWatermark < lowWatermark) || (highWatermark >= bufferSize)) {
			throw new IllegalArgumentException("Invalid high watermark");
		}
		packetsBuffer = new RtpPacket[bufferSize];
		this.lowWatermark = lowWatermark;
		this.highWatermark = highWatermark;
		reset();
	}

	/**
	 * Cleans up this jitter buffer when destroyed.
	 */
	@Override
	protected void finalize() {
		for (int idx = 0; idx < packetsBuffer.length; idx++) {
			packetsBuffer[idx] = null;
		}
	}

	/**
	 * Resets this jitter buffer to its initial state.
	 */
	public void reset() {
		for (int idx = 0; idx < packetsBuffer.length; idx++) {
			packetsBuffer[idx] = null;
		}
		// -1 makes the first packet land at slot 0, because its sequenceDiff is always 1.
		lastAddIndex = -1;
		nextGetIndex = -1;
		packetCount = 0;
		lastSequenceNumber = -1;
		currentSsrcIdentifier = -1;
		gotFirstPacket = false;
		overflowPacketCount = 0;
		earlyPacketCount = 0;
	}

	/**
	 * Returns SSRC of the RTP source that sent packets in this buffer.
	 */
	public long getSsrc() {
		return currentSsrcIdentifier;
	}

	/**
	 * Checks if the jitter buffer empty.
	 */
	public boolean isEmpty() {
		return (packetCount <= 0);
	}

	/**
	 * Checks if the jitter buffer full.
	 */
	public boolean isFull() {
		return (packetCount == packetsBuffer.length);
	}

	/**
	 * Checks if the jitter buffer low water mark is reached.
	 */
	public boolean isLowFull() {
		return (packetCount <= lowWatermark);
	}

	/**
	 * Checks if the jitter buffer high water mark is reached.
	 */
	public boolean isHighFull() {
		return (packetCount >= highWatermark);
	}

	/**
	 * Checks if the jitter buffer is between its watermarks.
	 */
	public boolean isMidFull() {
		return (!isLowFull() && !isHighFull());
	}

	/**
	 * Returns the count of packets in the jitter buffer.
	 */
	public int getPacketCount() {
		return packetCount;
	}

	/**
	 * Returns the count of packets that were ignored during overflow.
	 */
	public long getOverflowPacketCount() {
		return overflowPacketCount;
	}

	/**
	 * Returns the count of packets that were received before others.
	 */
	public long getEarlyPacketCount() {
		return earlyPacketCount;
	}

	/**
	 * Adds RTP packet to the buffer if it is not already full.
	 */
	public void add(RtpPacket packet) {
		int sequenceNumber = packet.getSequenceNumber();
		if (!gotFirstPacket) {
			// Pretends the previous packet was one before this one, so the first packet counts as
			// an in-order arrival.
			lastSequenceNumber = (sequenceNumber - 1);
			currentSsrcIdentifier = packet.getSsrcIdentifier();
			gotFirstPacket = true;
		}
		// Packets from a different SSRC are ignored.
		if (currentSsrcIdentifier != packet.getSsrcIdentifier()) {
			return;
		}
		// A full buffer drops even a late packet that would only fill a gap.
		if (isFull()) {
			overflowPacketCount++;
			return;
		}
		int sequenceDiff = (sequenceNumber - lastSequenceNumber);
		// Account for 16-bit sequence number wrap-around
		if (sequenceNumber > lastSequenceNumber) {
			if (sequenceDiff > 32768) {
				sequenceDiff -= 65536;
			}
		} else if ((lastSequenceNumber - sequenceNumber) > 
			32768) {

				sequenceDiff += 65536;
		}
		// Maps the sequence distance onto a ring slot relative to the newest packet; a negative
		// diff points back at an earlier gap.
		int bufferIndex = safeModulus(lastAddIndex + sequenceDiff,
				packetsBuffer.length);
		if (sequenceDiff > 0) {
			// A jump larger than the free slots would wrap onto unread packets, so the packet is
			// counted as early and dropped.
			if (sequenceDiff > (packetsBuffer.length - packetCount)) {
				earlyPacketCount++;
				return;
			}
			else {
				lastSequenceNumber = sequenceNumber;
				lastAddIndex = bufferIndex;
				if (nextGetIndex < 0) {
					nextGetIndex = lastAddIndex;
				}
				// The count grows by the whole jump, so skipped sequence numbers become empty
				// slots that still count as packets.
				packetCount += sequenceDiff;
			}
		} else if (sequenceDiff >= 0 || -sequenceDiff >= packetCount) {
			return;
		}
		packetsBuffer[bufferIndex] = packet;
	}

	/**
	 * Returns the next available RTP packet from the buffer.
	 */
	public RtpPacket get() throws RtpException {
		if (isEmpty()) {
			throw new RtpException("Empty buffer.");
		}
		// May be null when this slot is a gap that was never filled.
		RtpPacket packet = packetsBuffer[nextGetIndex];
		// Clears the slot so a later wrap-around does not see the old packet.
		packetsBuffer[nextGetIndex] = null;
		packetCount--;
		nextGetIndex = (nextGetIndex + 1) % packetsBuffer.length;
		return packet;
	}
	
	/**
	 * Returns the next available RTP packet from the buffer, but the packet
	 * is not removed from the buffer.
	 */
	public RtpPacket peek() throws RtpException {
		if (isEmpty()) {
			throw new RtpException("Empty buffer.");
		}
		// May return null for a gap, the same as get().
		RtpPacket packet = packetsBuffer[nextGetIndex];
		return packet;
	}
	
	/**
	 * Returns string representation of the jitter buffer object.
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("Jitter Buffer Status\n");
		s.append("Buffer Size:     " + packetsBuffer.length + "\n");
		s.append("Packet Count:    " + packetCount + "\n");
		s.append("Early Count:     " + earlyPacketCount + "\n");
		s.append("Overflow Count:  " + overflowPacketCount + "\n");
		s.append("Low Watermark:   " + isLowFull() + "\n");
		s.append("Mid Range:       " + isMidFull() + "\n");
		s.append("High Watermark:  " + isHighFull() + "\n");
		s.append("Last Add Index:  " + lastAddIndex + "\n");
		s.append("Next Get Index:  " + nextGetIndex + "\n");
		s.append("Sequence Number: " + lastSequenceNumber + "\n");
		s.append("SSRC:            " + currentSsrcIdentifier + "\n");
		return s.toString();
	}
}
