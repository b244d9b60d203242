package com.dorlatro.stream.spp;

/**
 * This enum defines the types of stream packets.
 */
public enum SppPacketType {
	/**
	 * These values are the type byte on the wire; changing them breaks decoding by the other side.
	 */
	STREAM_CONTROL(1), // A stream control packet
	STREAM_MEDIA(2); // A stream media packet

	private int value;

	/**
	 * Returns the enum with the specified value.
	 * 
	 * @param value
	 *            the enum value to return
	 * @return the enum object
	 */
	public static SppPacketType valueOf(int value) {
		SppPacketType e = null;

		if (value == STREAM_CONTROL.value()) {
			e = STREAM_CONTROL;
		}
		else if (value == STREAM_MEDIA.value()) {
			e = STREAM_MEDIA;
		}
		else {
			// Unknown wire values throw, and the decoder lets that exception end parsing of the
			// datagram.
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return e;
	}

	/** Constructor */
	private SppPacketType(int value) {
		this.value = value;
	}

	/** The value of the enum */
	int value() {
		return value;
	}

};
