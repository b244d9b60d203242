/*
 * Parses a voice/data payload made of a 15-byte header followed by up to two payload blocks. The
 * header holds the originator, node number, call id, a packed source word, stream id, sequence
 * number, one reserved byte and two payload-info codes, and all multi-byte fields are
 * little-endian. The length of each block is not sent on the wire; getPayloadSize derives it from
 * that block's payload-info kind. Any enum code that cannot be mapped is rethrown as
 * TetraFlexException.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

public class TetraFlexVoiceDataPacket {
	/**
	 * Bits 11-14 of the source word give the kind and the low 11 bits give the index. For example,
	 * word 0x0805 gives kind code 0x0800, which is passed to valueOf unshifted, and index 5.
	 */
	private final int SOURCE_KIND_MASK = 0x7800;
	private final int SOURCE_INDEX_MASK = 0x7FF;
	
	private TetraFlexStreamOriginator streamOriginator;
	private int originatingNodeNumber;
	private int callId;
	private TetraFlexSourceKind sourceKind;
	private int sourceIdx;
	private int streamId;
	private int seqNo;
	private TetraFlexPayloadInfo[] payloadInfo;
	
	private byte[][] payloadData;
	
	/**
	 * Returns sizes in bytes. NO_PAYLOAD and any kind not listed give 0, so nothing is read and an
	 * empty array is stored for that slot.
	 */
	private int getPayloadSize(TetraFlexPayloadInfo payloadInfo) {
		int payloadSize = 0;
		switch (payloadInfo) {
		case NO_PAYLOAD:
			payloadSize = 0; break;
		case TETRA_STCH_U:
			payloadSize = 16; break;
		case TETRA_TCH_S:
			payloadSize = 18; break;
		case TETRA_TCH_72:
			payloadSize = 27; break;
		case TETRA_TCH_48:
			payloadSize = 18; break;
		case TETRA_TCH_24:
			payloadSize = 9; break;
		case G_711_ALAW:
			payloadSize = 480; break;
		default:
			break;
		}
		return payloadSize;
	}
	
	
	public TetraFlexVoiceDataPacket(byte[] buffer) throws TetraFlexException {
		// Minimum is without any payload data
		if (buffer.length < 15) throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex voice/data message?");
		
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		bais.reset();
		
		int val = bais.read();		
		try {
			this.streamOriginator = TetraFlexStreamOriginator.valueOf(val);
		} catch (IllegalArgumentException fsmEx) {
			throw new TetraFlexException("Invalid Stream Originator: " + val);
		}
		// The header is 1+2+4+2+2+1+1+1+1 = 15 bytes, which matches the minimum checked above.
		this.originatingNodeNumber = bais.read() + (bais.read() << 8);
		this.callId = bais.read() + (bais.read() << 8) + (bais.read() << 16) + (bais.read() << 24);
		val = bais.read() + (bais.read() << 8);
		try {
			this.sourceKind = TetraFlexSourceKind.valueOf(val & SOURCE_KIND_MASK);
		} catch (IllegalArgumentException fsmEx) {
			throw new TetraFlexException("Invalid Source Kind: " + (val & SOURCE_KIND_MASK));
		}
		this.sourceIdx = val & SOURCE_INDEX_MASK;
		this.streamId = bais.read() + (bais.read() << 8);
		this.seqNo = bais.read();
		bais.read(); // Skip reserved
		
		this.payloadInfo = new TetraFlexPayloadInfo[2];
		
		val = bais.read();
		try {
			this.payloadInfo[0] = TetraFlexPayloadInfo.valueOf(val);
		} catch (IllegalArgumentException fsmEx) {
			throw new TetraFlexException("Invalid Payload 1 Info: " + val);
		}
		
		val = bais.read();
		try {
			this.payloadInfo[1] = TetraFlexPayloadInfo.valueOf(val);
		} catch (IllegalArgumentException fsmEx) {
			throw new TetraFlexException("Invalid Payload 2 Info: " + val);
		}
		
		this.payloadData = new byte[2][];
		
		int payloadSize = getPayloadSize(this.payloadInfo[0]);
		this.payloadData[0] = new byte[payloadSize];
		// ByteArrayInputStream copies only the bytes that remain. If the buffer ends early, the
		// tail of the array stays zero and no exception is raised.
		if (payloadSize > 0) bais.read(this.payloadData[0], 0, payloadSize);
		
		payloadSize = getPayloadSize(this.payloadInfo[1]);
		this.payloadData[1] = new byte[payloadSize];
		// The second block starts right after the bytes the first block consumed.
		if (payloadSize > 0) bais.read(this.payloadData[1], 0, payloadSize);
	}
	
	public TetraFlexStreamOriginator getStreamOriginator() {
		return this.streamOriginator;
	}
	
	public int getOriginatingNodeNumber() {
		return this.originatingNodeNumber;
	}
	
	public int getCallId() {
		return this.callId;
	}
	
	public TetraFlexSourceKind getSourceKind() {
		return this.sourceKind;
	}
	
	public int getSourceIdx() {
		return this.sourceIdx;
	}
	
	public int getStreamId() {
		return this.streamId;
	}
	
	public int getSeqNo() {
		return this.seqNo;
	}
	
	public TetraFlexPayloadInfo[] getPayloadInfo() {
		return this.payloadInfo;
	}
	
	public byte[][] getPayloadData() {
		return this.payloadData;
	}
}
