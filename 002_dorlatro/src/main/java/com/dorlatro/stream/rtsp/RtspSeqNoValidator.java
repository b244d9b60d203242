package com.dorlatro.stream.rtsp;

/**
 * Validates RTSP sequence numbers.
 *
 * Can handle rollovers to validate the next sequence number.
 * Not meant to be used concurrently.
 */
public class RtspSeqNoValidator {
	private long seqNo;

	/** Use start sequence value of 0 */
	public RtspSeqNoValidator() {
		seqNo = RtspSeqNoGenerator.START_SEQNO;
	}

	/**
	 * Initialise with starting sequence number.
	 * It is last known valid sequence number.
	 * @param startSeqNo >= 0.
	 */
	public RtspSeqNoValidator(long startSeqNo) {
		if(startSeqNo < 0)
			throw new IllegalArgumentException("Initial sequence number must be >= 0");
		seqNo = startSeqNo;
	}

	/**
	 * Set the last known sequence number.
	 * @param seqNo Must be >= 0.
	 */
	public void setLastSeqNo(long seqNo) {
		if(seqNo < 0)
			throw new IllegalArgumentException("Sequence number must be >= 0");
		this.seqNo = seqNo;
	}

	/**
	 * Validate whether the supplied sequence number is next.
	 * @return True if next.
	 */
	public boolean isNextSeqNo(long nextSeqNo) {
		boolean isNext = false;
		// Adding 1 is only done below Long.MAX_VALUE, so seqNo + 1 cannot overflow.
		if(seqNo < Long.MAX_VALUE) {
			isNext = nextSeqNo == seqNo + 1L;
		} else if(seqNo == Long.MAX_VALUE) {
			// Mirrors the generator's rollover from Long.MAX_VALUE back to START_SEQNO.
			isNext = nextSeqNo == RtspSeqNoGenerator.START_SEQNO;
		}
		return isNext;
	}

	/**
	 * Returns the difference between the supplied sequence number and
	 * the last known sequence number.
	 *
	 * The difference can be negative. Otherwise it is a +ve number.
	 *
	 * Possible rollovers are taken into account.
	 * if-ve  then the supplied sequence is <gap> packets before the lastSeqNo;
	 * if 0   then it is the same as the lastSeqNo.
	 * @param nextSeqNo Sequence number to compute gap.
	 * @return Sequence gap between the last known and supplied sequence number.
	 */
	public long getSeqNoGap(long nextSeqNo) {
		long gap = nextSeqNo - seqNo;
		// A gap below half of Long.MIN_VALUE is read as a rollover: with seqNo = Long.MAX_VALUE -
		// 2 and nextSeqNo = 1, gap becomes 2 + 1 = 3.
		if(gap < Long.MIN_VALUE / 2)
			gap = (Long.MAX_VALUE - seqNo) + nextSeqNo;
		return gap;
	}
}
