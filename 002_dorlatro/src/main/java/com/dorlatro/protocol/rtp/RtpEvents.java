/*
 * Splits an RTP payload made of several event blocks into named-event and tone-event lists: the
 * chain of block headers is scanned first, then each block is copied out and decoded by its size.
 */
package com.dorlatro.protocol.rtp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List of named/tone events
 */
public class RtpEvents {
	private List<RtpNamedEvent> telephoneEvents;
	private List<RtpToneEvent> toneEvents; 

	public RtpEvents(byte[] rawBytes) throws RtpException {
		telephoneEvents = new ArrayList<>();
		toneEvents = new ArrayList<>();
		int blockCnt = 0;
		int length = rawBytes.length;
		if (length == 0) {
			throw new RtpException("Invalid RTP packet payload");
		}
		byte payloadByte = 0;
		int byteIdx = 0;
		// Headers sit at offsets 0, 4, 8 and so on; the first byte with its top bit clear ends the
		// chain, and it is counted as a block too.
		do {
			payloadByte = rawBytes[byteIdx];
			blockCnt++;
			if ((payloadByte & 0x80) == 0) {
				break;
			}
			byteIdx+=4;
		} while (byteIdx < length);
		// No final block header was found
		if ((payloadByte & 0x80) != 0) {
			throw new RtpException("Incorrect event block specification in RTP packet");
		}
		if (blockCnt <= 1) {
			throw new RtpException("Invalid RTP packet payload");
		}
		// The final header is a single byte, so block data starts right after it; with headers at
		// 0 and 4, data starts at 5.
		int blocksStartIdx = byteIdx + 1;

		int blockLength = 0;
		for (int blockIdx = 0; blockIdx < blockCnt; blockIdx++) {
			if (blockIdx < (blockCnt - 1)) {
				byteIdx = 2 + blockIdx * 4;
				// The length is the low 10 bits of the header's third byte followed by its fourth
				// byte, e.g. 0x01,0x02 gives 258.
				blockLength = ((rawBytes[byteIdx] & 0x03) << 8)  + 
						(rawBytes[byteIdx + 1] & 0xFF);
			} else {
				// The last block has no length field and takes all remaining bytes.
				blockLength = length - blocksStartIdx;
			}
			if (blockLength < 0 || blockLength > (length - blocksStartIdx)) {
				throw new RtpException("Invalid RTP event block length: " + 
						blockLength);
			}
			byte[] blockBytes = Arrays.copyOfRange(rawBytes, blocksStartIdx,
					blocksStartIdx + blockLength);
			// For example, a 13-byte payload with headers at 0 and 4 and a first length of 4
			// yields named events from bytes 5-8 and 9-12.
			if (blockLength == 4) {
				RtpNamedEvent e = new RtpNamedEvent(blockBytes);
				telephoneEvents.add(e);
			} else if (blockLength >= 8) {
				RtpToneEvent e = new RtpToneEvent(blockBytes);
				toneEvents.add(e);
			} else {
				throw new RtpException("Invalid RTP event block length: " + 
						blockLength);
			}
			blocksStartIdx+=blockLength;
		}
	}

	/**
	 * List of named telephone events
	 *
	 * @return list of named telephone events
	 */
	public List<RtpNamedEvent> getTelephoneEvents() {
		return telephoneEvents;
	}

	/**
	 *
	 * @return list of tone events
	 */
	public List<RtpToneEvent> getToneEvents() {
		return toneEvents;
	}
}
