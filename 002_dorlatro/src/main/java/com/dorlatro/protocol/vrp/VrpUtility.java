/*
 * Classifies raw VRP data by the call-state nibble at byte 20, the same offset VrpPacket decodes.
 */
package com.dorlatro.protocol.vrp;

public class VrpUtility {
	public static boolean isVrpSignallingPacket(byte[] data) throws VrpException {
		// Header information
		byte headerByte = data[20];

		int CS = headerByte & 0x0f;
		if (CS == 0x00) {
			return false;
		} else if (CS == 0x01 || CS == 0x02) {
			return true;
		} else {
			throw new VrpException("Unknown VRP call state: " + CS);
		}
	}
}
