/*
 * JAXB mapping of a 'participantstreamassoc' element: a required participant_id attribute, any
 * number of send and recv elements each holding one base64 value, optional associate and
 * disassociate times, and a catch-all list. The repeated lists are built lazily by their getters
 * and are changed in place, since there are no setters.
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
 * On output every send element comes before any recv element, and both come before the times.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "participantstreamassoc", propOrder = {
    "send",
    "recv",
    "associateTime",
    "disassociateTime",
    "any"
})
public class PMSAssociation {

    @XmlAttribute(name = "participant_id", required = true)
    protected byte[] participantId;
    // Each send element's text is decoded from base64 into one byte array, and the list keeps
    // document order.
    @XmlElement(name = "send")
    protected List<byte[]> send;
    // Filled the same way as send, from the recv elements.
    @XmlElement(name = "recv")
    protected List<byte[]> recv;
    @XmlElement(name = "associate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar associateTime;
    @XmlElement(name = "disassociate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar disassociateTime;
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * 
     * @return byte[]
     */
    public byte[] getParticipantId() {
        return participantId;
    }

    /**
     * 
     * @param value
     */
    public void setParticipantId(byte[] value) {
        this.participantId = value;
    }

    /**
     * 
     * @return
     *     list of byte[]
     */
    public List<byte[]> getSend() {
        // The list is created on first access, so an empty result means no send elements were read
        // and none were added.
        if (send == null) {
            send = new ArrayList<byte[]>();
        }
        return this.send;
    }

    /**
     * 
     * @return list of byte[]
     */
    public List<byte[]> getRecv() {
        if (recv == null) {
            recv = new ArrayList<byte[]>();
        }
        return this.recv;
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
     * @return list of objects
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
