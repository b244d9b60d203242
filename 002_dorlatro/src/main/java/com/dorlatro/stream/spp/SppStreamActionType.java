package com.dorlatro.stream.spp;

/**
 * This enum defines the types of actions that may be taken on channel streams.
 */
public enum SppStreamActionType {
	/**
	 * These values are the action byte on the wire in control packets.
	 */
	ADD(1), // Add a channel stream
	CHANGE(2), // Change a channel stream
	REMOVE(3); // Remove a stream

	private int value;

	/**
	 * Returns the enum with the specified value.
	 * 
	 * @param value
	 *            the enum value to return
	 * @return the enum object
	 */
	public static SppStreamActionType valueOf(int value) {
		SppStreamActionType e = null;

		if (value == ADD.value()) {
			e = ADD;
		}
		else if (value == CHANGE.value()) {
			e = CHANGE;
		}
		else if (value == REMOVE.value()) {
			e = REMOVE;
		}
		else {
			// An unknown action byte throws, so the whole datagram is rejected.
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return e;
	}

	/** Constructor */
	private SppStreamActionType(int value) {
		this.value = value;
	}

	/** The value of the enum */
	int value() {
		return value;
	}

};
