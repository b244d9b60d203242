/*
 * Maps the five session message kinds to fixed integer codes 1 to 5 and back, so that a code read
 * from a message becomes a constant and a constant yields its code; any other code throws
 * IllegalArgumentException.
 */
package com.dorlatro.ipc.topic.session;

public enum SessionIpcMessageType
{
	ANNOUNCEMENT(1),
	START(2),
	UPDATE(3),
	END(4),
	RESUMPTION(5);
	
	private final int value;
	
	public static SessionIpcMessageType valueOf(int value)
	{
		SessionIpcMessageType e = null;
		if (value == 1) {
			e = ANNOUNCEMENT;
		} else if (value == 2) {
			e = START;
		} else if (value == 3) {
			e = UPDATE;
		} else if (value == 4) {
			e = END;
		} else if (value == 5) {
			e = RESUMPTION;
		} else {
			throw new IllegalArgumentException("Invalid value: " + value);
		}
		
		return e;
	}
	
	SessionIpcMessageType(int value)
	{
		this.value = value;
	}

	int value() {
		return this.value;
	}
}
