/*
 * JAXB mapping of a 'sessionrecordingassoc' element: a required session_id attribute, optional
 * associate-time and disassociate-time elements, and a catch-all list for unlisted elements. JAXB
 * fills the fields directly through field access. SiprecXmlUtility.getString and getDate can turn
 * the id and the calendars into a String and a Date.
 */
package com.dorlatro.protocol.sip.siprec.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * On output the two time elements come first, in this order, followed by the extra elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionrecordingassoc", propOrder = {
    "associateTime",
    "disassociateTime",
    "any"
})
public class CSRSAssociation {

    // Decoded from base64 attribute text into raw bytes.
    @XmlAttribute(name = "session_id", required = true)
    protected byte[] sessionId;
    @XmlElement(name = "associate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar associateTime;
    @XmlElement(name = "disassociate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar disassociateTime;
    // Lax mode keeps unknown elements as DOM nodes and turns known ones into bound objects.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * 
     * @return byte[]
     */
    public byte[] getSessionId() {
        return sessionId;
    }

    /**
     * 
     * @param value
     */
    public void setSessionId(byte[] value) {
        this.sessionId = value;
    }

    /**
     * 
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getAssociateTime() {
        return associateTime;
    }

    /**
     * 
     * @param value
     */
    public void setAssociateTime(XMLGregorianCalendar value) {
        this.associateTime = value;
    }

    /**
     * 
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getDisassociateTime() {
        return disassociateTime;
    }

    /**
     * 
     * @param value
     */
    public void setDisassociateTime(XMLGregorianCalendar value) {
        this.disassociateTime = value;
    }

    /**
     * 
     * @return Gets the value of the any property.
     */
    public List<Object> getAny() {
        // The list is created lazily and returned live, so adding to it changes what is
        // marshalled.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
