/*
 * Encryption type decoded from VRP byte 42, with 0xff mapped to PROPRIETARY.
 */
package com.dorlatro.protocol.vrp;

public enum VrpEncryptionType {
	NONE,
	ARC4,
	DES,
	AES128,
	AES256,
	PROPRIETARY
}
