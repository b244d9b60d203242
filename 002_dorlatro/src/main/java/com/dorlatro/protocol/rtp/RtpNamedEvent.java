package com.dorlatro.protocol.rtp;

import java.io.ByteArrayInputStream;

/**
 * Payload of the RTP packet that contains an RFC 2833 event.	 
 */


public class RtpNamedEvent {
	/**
	 * Size of one event record: event ID, flags with volume, and a 16-bit duration.
	 */
	public final static int MIN_BYTE_CNT  = 4;
	/**
	 * Event codes of the RFC 2833 telephone-event registry; gaps in the numbering match codes that
	 * have no constant here.
	 */
	public final static int DTMF_0 = 0;
	public final static int DTMF_1 = 1;
	public final static int DTMF_2 = 2;
	public final static int DTMF_3 = 3;
	public final static int DTMF_4 = 4;
	public final static int DTMF_5 = 5;
	public final static int DTMF_6 = 6;
	public final static int DTMF_7 = 7;
	public final static int DTMF_8 = 8;
	public final static int DTMF_9 = 9;
	public final static int DTMF_STAR = 10;
	public final static int DTMF_HASH = 11;
	public final static int DTMF_A    = 12;
	public final static int DTMF_B    = 13;
	public final static int DTMF_C    = 14;
	public final static int DTMF_D    = 15;
	public final static int DTMF_FLASH = 16;
	public final static int MODEM_ANS = 32;
	public final static int MODEM_NANS = 33;
	public final static int MODEM_ANSAM = 34;
	public final static int MODEM_NANSAM = 35;
	public final static int MODEM_CNG = 36;
	public final static int MODEM_V21_CH0_0 = 37;
	public final static int MODEM_V21_CH0_1 = 38;
	public final static int MODEM_V21_CH1_0 = 39;
	public final static int MODEM_V21_CH1_1 = 40;
	public final static int MODEM_CRDI = 41;
	public final static int MODEM_CRDR = 42;
	public final static int MODEM_CRE = 43;
	public final static int MODEM_ESI = 44;
	public final static int MODEM_ESR = 45;
	public final static int MODEM_MRDI = 46;
	public final static int MODEM_MRDR = 47;
	public final static int MODEM_MRE = 48;
	public final static int MODEM_CT = 49;
	public final static int SUBSCRIBER_OFF_HOOK = 64;
	public final static int SUBSCRIBER_ON_HOOK = 65;
	public final static int SUBSCRIBER_DIAL_TONE = 66;
	public final static int SUBSCRIBER_PBX_DIAL_TONE = 67;
	public final static int SUBSCRIBER_SPECIAL_DIAL_TONE = 68;
	public final static int SUBSCRIBER_SECOND_DIAL_TONE = 69;
	public final static int SUBSCRIBER_RING_TONE = 70;
	public final static int SUBSCRIBER_SPECIAL_RING_TONE = 71;
	public final static int SUBSCRIBER_BUSY_TONE = 72;
	public final static int SUBSCRIBER_CONGESTION_TONE = 73;
	public final static int SUBSCRIBER_INFO_TONE = 74;
	public final static int SUBSCRIBER_COMFORT_TONE = 75;
	public final static int SUBSCRIBER_HOLD_TONE = 76;
	public final static int SUBSCRIBER_RECORD_TONE = 77;
	public final static int SUBSCRIBER_CALLER_WAITING_TONE = 78;
	public final static int SUBSCRIBER_CALL_WAITING_TONE = 79;
	public final static int SUBSCRIBER_PAY_TONE = 80;
	public final static int SUBSCRIBER_POSITIVE_INDICATION_TONE = 81;
	public final static int SUBSCRIBER_NEGATIVE_INDICATION_TONE = 82;
	public final static int SUBSCRIBER_WARNING_TONE = 83;
	public final static int SUBSCRIBER_INTRUSION_TONE = 84;
	public final static int SUBSCRIBER_CALLING_CARD_TONE = 85;
	public final static int SUBSCRIBER_PAYPHONE_TONE = 86;
	public final static int SUBSCRIBER_CAS = 87;
	public final static int SUBSCRIBER_OFF_HOOK_WARN_TONE = 88;
	public final static int SUBSCRIBER_RING = 89;
	public final static int TRUNK_ACCEPTANCE_TONE = 96;
	public final static int TRUNK_CONFIRMATION_TONE = 97;
	public final static int TRUNK_DIAL_TONE = 98;
	public final static int TRUNK_END_3WAY_TONE = 99;
	public final static int TRUNK_FACILITIES_TONE = 100;
	public final static int TRUNK_LINE_LOCKOUT_TONE = 101;
	public final static int TRUNK_NUMBER_UNOBTAINABLE_TONE = 102;
	public final static int TRUNK_OFFERING_TONE = 103;
	public final static int TRUNK_PERMANENT_SIGNAL_TONE = 104;
	public final static int TRUNK_PREEMPTION_TONE = 105;
	public final static int TRUNK_QUEUE_TONE = 106;
	public final static int TRUNK_REFUSAL_TONE = 107;
	public final static int TRUNK_ROUTE_TONE = 108;
	public final static int TRUNK_VALID_TONE = 109;
	public final static int TRUNK_WAITING_TONE = 110;
	public final static int TRUNK_END_OF_PERIOD_TONE = 111;
	public final static int TRUNK_PIP_TONE = 112;
	public final static int TRUNK_MF_0 = 128;
	public final static int TRUNK_MF_1 = 129;
	public final static int TRUNK_MF_2 = 130;
	public final static int TRUNK_MF_3 = 131;
	public final static int TRUNK_MF_4 = 132;
	public final static int TRUNK_MF_5 = 133;
	public final static int TRUNK_MF_6 = 134;
	public final static int TRUNK_MF_7 = 135;
	public final static int TRUNK_MF_8 = 136;
	public final static int TRUNK_MF_9 = 137;
	public final static int TRUNK_MF_K0 = 138;
	public final static int TRUNK_MF_K1 = 139;
	public final static int TRUNK_MF_K2 = 140;
	public final static int TRUNK_MF_S0 = 141;
	public final static int TRUNK_MF_S1 = 142;
	public final static int TRUNK_MF_S2 = 143;
	/**
	 * TRUNK_ABCD_LOW and TRUNK_ABCD_HIGH bound a range of codes (144 to 159), not two single
	 * events.
	 */
	public final static int TRUNK_ABCD_LOW = 144;
	public final static int TRUNK_ABCD_HIGH = 159;
	public final static int TRUNK_WINK = 160;
	public final static int TRUNK_WINK_OFF = 161;
	public final static int TRUNK_INCOMING_SEIZURE = 162;
	public final static int TRUNK_SEIZURE = 163;
	public final static int TRUNK_UNSEIZE_CIRCUIT = 164;
	public final static int TRUNK_CONTINUITY_TEST = 165;
	public final static int TRUNK_DEFAULT_CONTINUITY_TONE = 166;
	public final static int TRUNK_CONTINUITY_TONE = 167;
	public final static int TRUNK_CONTINUITY_TEST_SEND = 168;
	public final static int TRUNK_CONTINUITY_TEST_VERIFIED = 170;
	public final static int TRUNK_LOOPBACK = 171;
	public final static int TRUNK_OLD_MW_TONE = 172;
	public final static int TRUNK_NEW_MW_TONE = 173;

	// event ID 8 bit (values 0-255)
	private int event;
	// End bit (E) 1 bit Set to 1 for the last packet of the event
	private boolean finalFlag;
	// Reserved (R) 1 bit Reserved for future use.
	private boolean reservedFlag;
	// Volume (V) 6 bits
	private int eventVolume;
	// Duration 16 bits
	private int eventDuration;

	/**
	 * Creates RTP named event object based on raw data (payload).
	 */
	public RtpNamedEvent(byte[] rawBytes) throws RtpException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		// Sets the stream back to its start, where a new ByteArrayInputStream already is;
		// available() then gives the whole array length.
		byteStream.reset();
		int payloadSize = byteStream.available();
		// Only the first four bytes are read; any extra bytes are ignored.
		if (payloadSize < MIN_BYTE_CNT) {
			throw new RtpException("Incorrect byte count in buffer - is it an RTP event?");
		}
		event = byteStream.read();
		int payloadByte = byteStream.read();
		// Byte 1 holds the end flag in bit 7, the reserved flag in bit 6 and the volume in bits
		// 0-5, e.g. 0x8A gives end set, reserved clear, volume 10.
		finalFlag = (payloadByte & 0x80) == 0x80;
		reservedFlag = (payloadByte & 0x40) == 0x40;
		eventVolume = payloadByte & 0x3F;
		// Big-endian 16-bit duration, 0 to 65535; read() gives 0-255, so no sign extension occurs.
		eventDuration = (byteStream.read() << 8) + byteStream.read();
	}

	/**
	 * Returns the event ID
	 *
	 * @return the event ID
	 */
	public int getEvent() {
		return event;
	}

	/**
	 * Returns the state of the final flag.
	 *
	 * @return the state of the final flag
	 */
	public boolean isFinalFlagSet() {
		return finalFlag;
	}

	/**
	 * Returns the state of the reserved flag.
	 *
	 * @return the state of the reserved flag
	 */
	public boolean isReservedFlagSet() {
		return reservedFlag;
	}

	/**
	 * Returns the volume of the event.
	 *
	 * @return the volume of the event
	 */
	public int getEventVolume() {
		return eventVolume;
	}

	/**
	 * Returns the duration of the event.
	 *
	 * @return the duration of the event
	 */
	public int getEventDuration() {
		return eventDuration;
	}

	/**
	 * Checks if the event contains a DTMF digit.
	 *
	 * @return <code>true</code> if the event contains a digit,
	 * <code>false</code> otherwise
	 */
	public boolean isDtmfDigit() {
		// Codes 0-15 are the sixteen DTMF keys; a clear reserved bit means DTMF rather than
		// SELCAL.
		return (!reservedFlag && event < DTMF_FLASH);
	}

	/**
	 * Returns the DTMF digit contained within the event.
	 *
	 * @return the DTMF digit contained within the event
	 */
	public char getDtmfDigit() {
		// Returns '-' for any event that is not a DTMF key.
		switch (event) {
			case DTMF_0: return '0';
			case DTMF_1: return '1';
			case DTMF_2: return '2';
			case DTMF_3: return '3';
			case DTMF_4: return '4';
			case DTMF_5: return '5';
			case DTMF_6: return '6';
			case DTMF_7: return '7';
			case DTMF_8: return '8';
			case DTMF_9: return '9';
			case DTMF_STAR: return '*';
			case DTMF_HASH: return '#';
			case DTMF_A: return 'A';
			case DTMF_B: return 'B';
			case DTMF_C: return 'C';
			case DTMF_D: return 'D';
			default: return '-';
		}
	}

	/**
	 * Checks whether the event describes a character from
	 * the selective calling standard.
	 *
	 * @return <code>true</code> if the event describes a SELCAL character,
	 * <code>false</code> otherwise
	 */
	public boolean isSelcalChar() {
		// This class treats a set reserved bit with codes 0-15 as SELCAL; the same codes map to
		// other letters in getSelcalChar().
		return (reservedFlag && event < DTMF_FLASH);
	}

	/**
	 * Returns SELCAL character described by this event object.
	 *
	 * @return the SELCAL character described by this object
	 */
	public char getSelcalChar() {
		switch (event) {
			case DTMF_0: return 'A';
			case DTMF_1: return 'B';
			case DTMF_2: return 'C';
			case DTMF_3: return 'D';
			case DTMF_4: return 'E';
			case DTMF_5: return 'F';
			case DTMF_6: return 'G';
			case DTMF_7: return 'H';
			// The mapping skips 'I', and '*' and '#' map to 'M' and 'L' out of order; these
			// pairings are deliberate, not a shift by one.
			case DTMF_8: return 'J';
			case DTMF_9: return 'K';
			case DTMF_STAR: return 'M';
			case DTMF_HASH: return 'L';
			case DTMF_A: return 'P';
			case DTMF_B: return 'Q';
			case DTMF_C: return 'R';
			case DTMF_D: return 'S';
			default: return '-';
		}
	}

	/**
	 * Returns string representation of the RTP named event object.
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("RTP Named Event:\n");
		s.append("Event:         " + event + "\n");
		s.append("Final Flag:    " + finalFlag + "\n");
		s.append("Reserved Flag: " + reservedFlag + "\n");
		s.append("Volume:        " + eventVolume + "\n");
		s.append("Duration:      " + eventDuration + "\n");
		return s.toString();
	}
}
