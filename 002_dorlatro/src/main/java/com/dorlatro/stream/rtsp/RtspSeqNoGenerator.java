package com.dorlatro.stream.rtsp;

/**
 * Generates RTSP sequence numbers.
 *
 * The sequence can roll over.
 */
public class RtspSeqNoGenerator {
	/** The initial sequence number to which {@link #getNextSeqNo()}
	 * will be applied first. */
	public static final short START_SEQNO = 0;

	/**
	 * A long is used so the sequence runs up to Long.MAX_VALUE before it rolls over.
	 */
	private long seqNo;

	public RtspSeqNoGenerator() {
		seqNo = START_SEQNO;
	}

	public RtspSeqNoGenerator(short startSeqNo) {
		// Negative starts are refused so only values >= 0 are ever produced.
		if(startSeqNo < 0)
			throw new IllegalArgumentException(
				"Initial sequence number must be >= 0");
		seqNo = startSeqNo;
	}

	public long getSeqNo() {
		return seqNo;
	}

	/**
	 * Return the current sequence number and advance to the next one.
	 * Only sequence numbers >= 0 are produced.
	 * @return Next sequence number.
	 */
	public long getNextSeqNo() {
		long nextSeqNo = seqNo;
		// At Long.MAX_VALUE the counter wraps to START_SEQNO instead of overflowing to a negative
		// value.
		if(seqNo == Long.MAX_VALUE)
			seqNo = START_SEQNO;
		else
			++ seqNo;
		return nextSeqNo;
	}
}
