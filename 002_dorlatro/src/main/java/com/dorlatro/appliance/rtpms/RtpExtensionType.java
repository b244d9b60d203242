package com.dorlatro.appliance.rtpms;

/**
 * RTP header extension decoded on an RTP service access point.
 */
public enum RtpExtensionType {
	/** No extension is decoded */
	NONE,
	/** Hytera HDAP extension (id 0x0015): radio ids, call type, last packet flag */
	HYTERA,
	/** Omnitronics extension (id 0x1000): radio call and location information */
	OMNITRONICS
}
