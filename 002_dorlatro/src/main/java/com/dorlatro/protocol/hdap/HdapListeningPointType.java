/*
 * Names two listening point kinds, RCP and RTP.
 */
package com.dorlatro.protocol.hdap;

public enum HdapListeningPointType
{
	RCP,
	RTP
}
