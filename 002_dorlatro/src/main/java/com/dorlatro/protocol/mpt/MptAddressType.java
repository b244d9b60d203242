package com.dorlatro.protocol.mpt;

/**
 * Address schemes for MPT radio addresses: MPT1327 gives the raw ident and prefix, MPT1343 the
 * fleet based number.
 */
public enum MptAddressType {
	MPT1327,
	MPT1343;
}
