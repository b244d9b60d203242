/*
 * Call state decoded from the low nibble of VRP header byte 20.
 */
package com.dorlatro.protocol.vrp;

public enum VrpCallState {
	NO_CHANGE,
	START_OF_CALL,
	END_OF_CALL
}
