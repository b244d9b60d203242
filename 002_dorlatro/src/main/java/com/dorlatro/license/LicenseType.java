/*
 * Records which license format a LicenseValidator chose; UNKNOWN means none applies.
 */
package com.dorlatro.license;

public enum LicenseType {
	UNKNOWN, TRAL, L4J
};
