package com.dorlatro.stream.spp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class knows how to encode and decode specific stream packets. It will
 * convert stream packets to byte array representation and vice versa.
 */
public class SppPacketEncoder {
	/**
	 * Every packet starts with these two marker bytes; decoding stops at the first spot where they
	 * are missing.
	 */
	private static final int HEADER_BYTE_1 = 'S';
	private static final int HEADER_BYTE_2 = 'P';

	/**
	 * Converts a stream packet to an byte array.
	 * 
	 * @param packet
	 *            the packet to convert
	 * @return a byte array with the serialized packet data or <code>null</code>
	 *         on error
	 */
	public static byte[] getBytes(SppPacket packet) {
		// Layout: 'S','P', type(1), seqNo(4), recorderId(2), channel(2), streamId(1), byte
		// count(2), then the body; all fields are big-endian.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1024);
		try {
			byteStream.write(HEADER_BYTE_1);
			byteStream.write(HEADER_BYTE_2);
			byteStream.write((byte) (packet.getType().value() & 0xFF));
			byteStream.write((byte) ((packet.getSeqNo() >> 24) & 0xFF));
			byteStream.write((byte) ((packet.getSeqNo() >> 16) & 0xFF));
			byteStream.write((byte) ((packet.getSeqNo() >> 8) & 0xFF));
			byteStream.write((byte) (packet.getSeqNo() & 0xFF));
			byteStream.write((byte) ((packet.getRecorderId() >> 8) & 0xFF));
			byteStream.write((byte) (packet.getRecorderId() & 0xFF));
			byteStream.write((byte) ((packet.getChannelNumber() >> 8) & 0xFF));
			byteStream.write((byte) (packet.getChannelNumber() & 0xFF));
			byteStream.write((byte) (packet.getStreamId() & 0xFF));
			switch (packet.getType()) {
			case STREAM_CONTROL:
				SppControlPacket scp = (SppControlPacket) packet;
				byte[] codecBytes = null;
				if (scp.getCodecName() != null) {
					try {
						codecBytes = scp.getCodecName().getBytes("UTF-8");
					}
					catch (UnsupportedEncodingException e) {
						return null;
					}
				}
				// The count covers the action byte plus the UTF-8 codec bytes, e.g. codec "PCMU"
				// gives 1 + 4 = 5.
				int byteCnt = 1 + (codecBytes == null ? 0 : codecBytes.length);
				byteStream.write((byte) ((byteCnt >> 8) & 0xFF));
				byteStream.write((byte) (byteCnt & 0xFF));
				byteStream.write((byte) (scp.getStreamAction().value() & 0xFF));
				if (codecBytes != null) {
					byteStream.write(codecBytes);
				}
				break;
			case STREAM_MEDIA:
				SppMediaPacket smp = (SppMediaPacket) packet;
				// The count covers the 8-byte time stamp plus the samples, e.g. 160 samples give
				// 168; only the low 16 bits of the count are written.
				byteCnt = 8 + smp.getMediaSamples().length;
				byteStream.write((byte) ((byteCnt >> 8) & 0xFF));
				byteStream.write((byte) (byteCnt & 0xFF));
				byteStream.write((byte) ((smp.getTimeStamp() >> 56) & 0xFF));
				byteStream.write((byte) ((smp.getTimeStamp() >> 48) & 0xFF));
				byteStream.write((byte) ((smp.getTimeStamp() >> 40) & 0xFF));
				byteStream.write((byte) ((smp.getTimeStamp() >> 32) & 0xFF));
				byteStream.write((byte) ((smp.getTimeStamp() >> 24) & 0xFF));
				byteStream.write((byte) ((smp.getTimeStamp() >> 16) & 0xFF));
				byteStream.write((byte) ((smp.getTimeStamp() >> 8) & 0xFF));
				byteStream.write((byte) (smp.getTimeStamp() & 0xFF));
				byteStream.write(smp.getMediaSamples());
				break;
			}
		}
		catch (IOException e) {
			return null;
		}

		return byteStream.toByteArray();
	}

	/**
	 * Returns a list of packets found in the byte array or an empty list if no
	 * packets found.
	 * 
	 * @param packetBytes
	 *            the byte array containing the packets
	 */
	public static List<SppPacket> getPackets(byte[] packetBytes) {
		// A buffer shorter than 8 bytes is rejected outright; the size checks below test the whole
		// buffer, not the bytes left.
		if (packetBytes.length < 8) {
			throw new IllegalArgumentException(
					"Not enough bytes in buffer - is it a recorder stream packet?");
		}

		// Process the byte array creating sub-packets until problem found
		ByteArrayInputStream byteStream = new ByteArrayInputStream(packetBytes);
		// Resets to position 0; a new stream's mark starts at 0.
		byteStream.reset();
		List<SppPacket> spList = new LinkedList<SppPacket>();
		int msgByte;
		// Reads packets back to back until a byte is not the marker; end of data reads as -1 and
		// so also ends the loop.
		while ((msgByte = byteStream.read()) == HEADER_BYTE_1 &&
				(msgByte = byteStream.read()) == HEADER_BYTE_2) {
			// Get the packet type from the next byte
			SppPacketType packetType = SppPacketType.valueOf(byteStream.read());

			// Get next 4 bytes as a sequence number
			int seqNo = byteStream.read() << 24;
			seqNo += byteStream.read() << 16;
			seqNo += byteStream.read() << 8;
			seqNo += byteStream.read();

			// Get next 2 bytes as a recorder id
			int recorderId = byteStream.read() << 8;
			recorderId += byteStream.read();

			// Get next 2 bytes as a channel number
			int channelNumber = byteStream.read() << 8;
			channelNumber += byteStream.read();

			// Get next byte as a stream id
			int streamId = byteStream.read();

			// Depending on packet type, create the placeholders
			switch (packetType) {
			case STREAM_CONTROL:
				if (packetBytes.length < 11) {
					throw new IllegalArgumentException(
							"Not enough bytes in buffer - is it a recorder stream control packet?");
				}

				// Get next 2 bytes as data byte count
				int byteCnt = byteStream.read() << 8;
				byteCnt += byteStream.read();

				// Get next byte as a stream action
				SppStreamActionType streamAction = SppStreamActionType.valueOf(byteStream.read());

				// Get rest of the bytes as a codec name
				String codecName = null;
				// A count of 0 or 1 means there is no codec name, and the name stays null.
				if (byteCnt > 1) {
					byte[] codecBytes = new byte[byteCnt - 1];
					try {
						byteStream.read(codecBytes);
					}
					catch (IOException e) {
						// ByteArrayInputStream does not throw here, so the null return never
						// happens in practice.
						return null;
					}
					try {
						codecName = new String(codecBytes, "UTF-8");
					}
					catch (UnsupportedEncodingException e) {
						return null;
					}
				}

				// Create the packet
				SppControlPacket scp = new SppControlPacket(seqNo, recorderId, channelNumber,
						streamId, streamAction, codecName);
				scp.setStreamAction(streamAction);
				scp.setSeqNo(seqNo);
				spList.add(scp);
				break;
			case STREAM_MEDIA:
				if (packetBytes.length < 17) {
					throw new IllegalArgumentException(
							"Not enough bytes in buffer - is it a recorder stream media packet?");
				}

				// Get next 2 bytes as data byte count
				byteCnt = byteStream.read() << 8;
				byteCnt += byteStream.read();

				// Get next 8 bytes as a time stamp
				long timeStamp = (long) byteStream.read() << 56;
				timeStamp += (long) byteStream.read() << 48;
				timeStamp += (long) byteStream.read() << 40;
				timeStamp += (long) byteStream.read() << 32;
				timeStamp += (long) byteStream.read() << 24;
				timeStamp += (long) byteStream.read() << 16;
				timeStamp += (long) byteStream.read() << 8;
				timeStamp += byteStream.read();

				// Stop processing if the data byte count cannot hold the time stamp
				if (byteCnt < 8) {
					return spList;
				}

				// Get rest of the bytes as media samples
				byte[] mediaBytes = new byte[byteCnt - 8];
				try {
					byteStream.read(mediaBytes);
				}
				catch (IOException e) {
					return null;
				}

				// Create the packet
				SppMediaPacket smp = new SppMediaPacket(seqNo, recorderId, channelNumber, streamId,
						timeStamp, mediaBytes);
				smp.setSeqNo(seqNo);
				spList.add(smp);
				break;
			}

		}

		// Return the packets
		return spList;
	}
}
