/*
 * Decodes a fixed 48-byte VRP extension block in one constructor pass, reading fields in wire
 * order from a single stream. It checks the extension ID and length, then builds three VrpAddress
 * objects and decodes the channel, call type and state, flags, signal values, a UUID and the
 * encryption details. Any mismatch throws VrpException, so a constructed packet has every field
 * set, and the getters only return them.
 */
package com.dorlatro.protocol.vrp;

import java.io.ByteArrayInputStream;
import java.util.UUID;

/**
 * Represents a VRP packet.
 */
public class VrpPacket {
	/**
	 * The layout adds up to 48 bytes: 4 of ID and length, 12 of addresses, 4 of channel, 4 of
	 * header bytes, 16 of UUID, 2 skipped, 2 of encryption type and key, and 4 of vector.
	 */
	private static final int PACKET_LEN = 48;
	private static final int LENGTH = 11;
	public static final int EXTENSION_ID = 0xa001;

	private VrpAddress calledAddress;
	private VrpAddress callingAddress;
	private VrpAddress sourceUnitAddress;
	private long sourceChannel;
	private VrpCallType callType;
	private VrpCallState callState;
	private int callPriority;
	private boolean broadcastCall;
	private boolean emergencyCall;
	private int rssi;
	private int ber;
	private UUID uuid;
	private VrpEncryptionType encryptionType;
	private int encryptionKeyId;
	private byte[] encryptionVector;

	public VrpPacket(byte[] data) throws VrpException {
		if (data.length != PACKET_LEN) {
			throw new VrpException("Not enough bytes in buffer - is it a VRP packet?");
		}

		// Extension information
		var inStream = new ByteArrayInputStream(data);
		inStream.reset();
		// ID and length are read as big-endian 16-bit values, so bytes A0 01 give 0xa001.
		int id = (inStream.read() << 8) + inStream.read();
		if (id != EXTENSION_ID) {
			throw new VrpException("Unknown extension ID in packet - is it a VRP packet?");
		}
		int length = (inStream.read() << 8) + inStream.read();
		if (length != LENGTH) {
			throw new VrpException("Incorrect length in packet - is it a VRP packet?");
		}

		// Header information
		byte[] address = new byte[4];
		// One buffer is reused for all three addresses. This works because VrpAddress copies the
		// bytes it is given before the next read overwrites them.
		if (inStream.read(address, 0, address.length) != address.length) {
			throw new VrpException("Cannot read called address bytes");
		}
		this.calledAddress = new VrpAddress(address);

		if (inStream.read(address, 0, address.length) != address.length) {
			throw new VrpException("Cannot read calling address bytes");
		}
		this.callingAddress = new VrpAddress(address);

		if (inStream.read(address, 0, address.length) != address.length) {
			throw new VrpException("Cannot read source unit address bytes");
		}
		this.sourceUnitAddress = new VrpAddress(address);

		// Shifting as long keeps a top byte of 0x80 or more from making the channel negative, so
		// it spans 0 to 4294967295.
		this.sourceChannel = ((long) inStream.read() << 24) + ((long) inStream.read() << 16)
			+ ((long) inStream.read() << 8) + (inStream.read());

		int headerByte = inStream.read();
		// Header byte 20 holds the call type in its high nibble and the call state in its low
		// nibble, so 0x11 decodes to GROUP and START_OF_CALL.
		int CT = (headerByte & 0xf0) >> 4;
		if (CT == 0x00) {
			this.callType = VrpCallType.INDIVIDUAL;
		} else if (CT == 0x01) {
			this.callType = VrpCallType.GROUP;
		} else {
			throw new VrpException("VRP call type not implemented: " + CT);
		}

		int CS = headerByte & 0x0f;
		if (CS == 0x00) {
			this.callState = VrpCallState.NO_CHANGE;
		} else if (CS == 0x01) {
			this.callState = VrpCallState.START_OF_CALL;
		} else if (CS == 0x02) {
			this.callState = VrpCallState.END_OF_CALL;
		} else {
			throw new VrpException("VRP call state not implemented: " + CS);
		}

		headerByte = inStream.read();
		// Byte 21 packs priority in bits 0 to 2, broadcast in bit 3 and emergency in bit 7, so
		// 0x8B gives priority 3 with both flags set.
		this.callPriority = headerByte & 0x07;
		this.broadcastCall = (headerByte & 0x08) == 0x08;
		this.emergencyCall = (headerByte & 0x80) == 0x80;

		this.rssi = inStream.read();
		this.ber = inStream.read();

		byte[] guid = new byte[16];
		if (inStream.read(guid, 0, guid.length) != guid.length) {
			throw new VrpException("Cannot read UUID bytes");
		}

		long mostSigBits = 0;
		for (int i = 0; i < 8; i++) {
			// Masking with 0xff stops negative bytes from sign-extending. Bytes 24 to 31 form the
			// high half of the UUID, big-endian.
			mostSigBits = mostSigBits << 8 | (guid[i] & 0xff);
		}
		long leastSigBits = 0;
		for (int i = 8; i < 16; i++) {
			leastSigBits = leastSigBits << 8 | (guid[i] & 0xff);
		}
		this.uuid = new UUID(mostSigBits, leastSigBits);

		// Bytes 40 and 41 are not decoded, but they must still be consumed so that the encryption
		// type is read from byte 42.
		inStream.read(); // skip two bytes
		inStream.read();

		int ET = inStream.read();
		if (ET == 0x00) {
			this.encryptionType = VrpEncryptionType.NONE;
		} else if (ET == 0x01) {
			this.encryptionType = VrpEncryptionType.ARC4;
		} else if (ET == 0x02) {
			this.encryptionType = VrpEncryptionType.DES;
		} else if (ET == 0x03) {
			this.encryptionType = VrpEncryptionType.AES128;
		} else if (ET == 0x04) {
			this.encryptionType = VrpEncryptionType.AES256;
		} else if (ET == 0xff) {
			this.encryptionType = VrpEncryptionType.PROPRIETARY;
		} else {
			throw new VrpException("VRP encryption type implemented: " + ET);
		}

		this.encryptionKeyId = inStream.read();

		this.encryptionVector = new byte[4];
		if (inStream.read(encryptionVector, 0, encryptionVector.length) != encryptionVector.length) {
			throw new VrpException("Cannot read encryptionn initialisation bytes");
		}
	}

	public VrpAddress getCalledAddress() {
		return calledAddress;
	}

	public VrpAddress getCallingAddress() {
		return callingAddress;
	}

	public VrpAddress getSourceUnitAddress() {
		return sourceUnitAddress;
	}

	public long getSourceChannel() {
		return sourceChannel;
	}

	public VrpCallType getCallType() {
		return callType;
	}

	public VrpCallState getCallState() {
		return callState;
	}

	public int getCallPriority() {
		return callPriority;
	}

	public boolean isBroadcastCall() {
		return broadcastCall;
	}

	public boolean isEmergencyCall() {
		return emergencyCall;
	}

	public int getRssi() {
		return rssi;
	}

	public int getBer() {
		return ber;
	}

	public UUID getUuid() {
		return uuid;
	}

	public VrpEncryptionType getEncryptionType() {
		return encryptionType;
	}

	public int getEncryptionKeyId() {
		return encryptionKeyId;
	}

	public byte[] getEncryptionVector() {
		return encryptionVector;
	}
}
