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
 * Binds one communication session. The order of child elements follows propOrder and must match
 * the schema sequence when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session", propOrder = {
    "sipSessionID",
    "reason",
    "groupRef",
    "startTime",
    "stopTime",
    "any"
})
public class CommsSession {

    // Required by the schema. The unmarshaller does not enforce this unless a schema is set, so
    // the value can be null.
    @XmlAttribute(name = "session_id", required = true)
    protected byte[] sessionId;
    // A session may carry several SIP session identifiers. An empty list means none were present.
    @XmlElement(name = "sipSessionID")
    protected List<String> sipSessionID;
    @XmlElement(name = "reason")
    protected List<Reason> reason;
    // Refers to the group_id of a CSGroup. The bytes are compared, not the text.
    @XmlElement(name = "group-ref")
    protected byte[] groupRef;
    @XmlElement(name = "start-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTime;
    // Null until the session has stopped or a stop-time element is present.
    @XmlElement(name = "stop-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopTime;
    // Lax handling turns known elements into bound objects and leaves unknown ones as DOM nodes.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * 
     * @return
     *     possible object is
     *     byte[]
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
     * Gets the value of the sipSessionID property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sipSessionID property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSipSessionID().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSipSessionID() {
        if (sipSessionID == null) {
            sipSessionID = new ArrayList<String>();
        }
        return this.sipSessionID;
    }

    /**
     * Gets the value of the reason property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the reason property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReason().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Reason }
     * 
     * 
     */
    public List<Reason> getReason() {
        if (reason == null) {
            reason = new ArrayList<Reason>();
        }
        return this.reason;
    }

    /**
     * 
     * @return byte[]
     */
    public byte[] getGroupRef() {
        return groupRef;
    }

    /**
     * 
     * @param value
     */
    public void setGroupRef(byte[] value) {
        this.groupRef = value;
    }

    /**
     * 
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getStartTime() {
        return startTime;
    }

    /**
     * 
     * @param value
     */
    public void setStartTime(XMLGregorianCalendar value) {
        this.startTime = value;
    }

    /**
     * 
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getStopTime() {
        return stopTime;
    }

    /**
     * 
     * @param value
     */
    public void setStopTime(XMLGregorianCalendar value) {
        this.stopTime = value;
    }

    /**
     * 
     * @return Gets the value of the any property.
     */
    public List<Object> getAny() {
        // Lazily created, like the other list accessors.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
