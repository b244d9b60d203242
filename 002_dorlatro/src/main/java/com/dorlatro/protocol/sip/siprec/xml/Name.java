package com.dorlatro.protocol.sip.siprec.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Binds a display name. The text content is the name and the optional xml:lang attribute gives
 * its language, null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "name", propOrder = {
    "value"
})
public class Name {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "lang", namespace = "http://www.w3.org/XML/1998/namespace")
    protected String lang;

    /**
     * 
     * @return String
     */
    public String getValue() {
        return value;
    }

    /**
     * 
     * @return String
     */
    public String getLang() {
        return lang;
    }

}
