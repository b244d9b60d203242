/*
 * Enum of the two 'dataMode' values, complete and partial, each holding the exact XML text it maps
 * to.
 */
package com.dorlatro.protocol.sip.siprec.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "dataMode")
@XmlEnum
public enum DataMode {

    @XmlEnumValue("complete")
    COMPLETE("complete"),
    @XmlEnumValue("partial")
    PARTIAL("partial");
    private final String value;

    DataMode(String v) {
        value = v;
    }

    /**
     * 
     * @return String
     */
    public String value() {
        return value;
    }

    /**
     * 
     * @param v
     * @return the matching DataMode
     * @throws IllegalArgumentException if no value matches
     */
    public static DataMode fromValue(String v) {
    	// The match is a linear, case-sensitive search on the XML text: "Partial" or null finds
    	// nothing and ends in IllegalArgumentException, since equals(null) is false.
    	for (DataMode c: DataMode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
    	throw new IllegalArgumentException(v);
    }

}
