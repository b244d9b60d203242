/*
 * Reasons a capture ended, persisted and serialized by constant name.
 */
package com.dorlatro.metadata;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum(String.class)
public enum CaptureEndReason {
	NORMAL,
	ROLL_OVER,
	INTERNAL_ERROR,
	TERMINATED,
	ABANDONED
}
