/*
 * Kinds of data a DataTag carries, stored by constant name.
 */
package com.dorlatro.metadata;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum(String.class)
public enum DataType {
	NOTE,
	TELEPHONE_EVENT,
	GPS_NMEA,
	KEY_VALUE_PAIR
}
