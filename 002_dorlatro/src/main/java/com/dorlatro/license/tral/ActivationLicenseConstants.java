/*
 * Fixed values for the activation key format: segment size and count, key lengths, the zero
 * segment written for an absent date, the MAC address used for virtual licenses, and the ranges
 * allowed for session counts and application IDs.
 */
package com.dorlatro.license.tral;

public class ActivationLicenseConstants {
	public static final int SEGMENT_SIZE = 4;
	public static final int NUMBER_OF_SEGMENTS = 7;
	public static final String NULL_SEGMENT = "0000";
	public static final String NULL_LICENSE = "0000000000000000000000000000";
	/**
	 * Equals NUMBER_OF_SEGMENTS times SEGMENT_SIZE: 7 × 4 = 28 characters.
	 */
	public static final int KEY_LENGTH = 28;
	/**
	 * Equals the 28 key characters plus the 6 dashes between 7 segments.
	 */
	public static final int DASHED_KEY_LENGTH = 34;
    public static final String VIRTUAL_MAC = "00:05:ab:00:a9:52";

	public static String SCF_SESSIONS = "sessions";
	public static final short MIN_SESSIONS = 0;
	/**
	 * Sessions are stored as two digits: 890 encodes as 890 / 10 + 10 = 99.
	 */
	public static final short MAX_SESSIONS = 890;

	public static final short MIN_APP_ID = 0;
	/**
	 * Application IDs are written as two digits, so 99 is the largest.
	 */
	public static final short MAX_APP_ID = 99;
	
	// Known Application IDs
	public static final short TRVR_AUDIO_PLAYER_ID = 11;
	public static final short TRVR_ARCHDOC_ID = 12;
	public static final short TRVR_ARCHIVER_ID = 13;
	public static final short TRVR_EVENT_PLAYER_ID = 14;
	public static final short TRVR_CONNECTOR_ID = 15;
	public static final short TRVR_CONNECTOR_SKYSOFT_ID = 16;
	public static final short TRVR_FACTORY_ID = 95;
	public static final short TRVR_MANAGER_ID = 96;
	public static final short TRVR_MONITOR_ID = 97;
	public static final short TRVR_BROWSER_ID = 98;
	public static final short TRVR_DESKTOP_ID = 99;
}
