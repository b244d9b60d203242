/*
 * JAXB mapping of a 'reason' element whose text content is value, with a required numeric cause
 * attribute and an optional protocol attribute.
 */
package com.dorlatro.protocol.sip.siprec.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reason", propOrder = {
    "value"
})
public class Reason {

    @XmlValue
    protected String value;
    // A primitive short, so an absent cause reads as 0 rather than null.
    @XmlAttribute(name = "cause", required = true)
    protected short cause;
    @XmlAttribute(name = "protocol")
    protected String protocol;

    /**
     * 
     * @return String
     */
    public String getValue() {
        return value;
    }

    /**
     * 
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 
     * @return short
     */
    public short getCause() {
        return cause;
    }

    /**
     * 
     * @param value
     */
    public void setCause(short value) {
        this.cause = value;
    }

    /**
     * 
     * @return String
     */
    public String getProtocol() {
    	
    	// A missing protocol is reported as "SIP", but the field stays null. Marshalling reads the
    	// field, so it leaves the attribute out.
    	if (protocol == null)
    		return "SIP";
    	
        return protocol;
    }

    /**
     * 
     * @param value
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

}
