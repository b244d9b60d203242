/*
 * Call type decoded from the high nibble of VRP header byte 20.
 */
package com.dorlatro.protocol.vrp;

public enum VrpCallType {
	INDIVIDUAL,
	GROUP
}
