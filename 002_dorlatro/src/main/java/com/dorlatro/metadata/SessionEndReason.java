/*
 * Ways a session ends; XML writes each constant by its name.
 */
package com.dorlatro.metadata;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum(String.class)
public enum SessionEndReason {
	
	NORMAL,
	ALL_BUSY,
	UNKNOWN_SERVICE,
	INTERNAL_ERROR,
	TERMINATED,
	ABANDONED;
}
