/*
 * JAXB mapping of a 'participantsessionassoc' element. It links a participant and a session
 * through two required byte[] id attributes and carries optional associate and disassociate times,
 * a repeated param element of name and value pairs, and a catch-all list. The nested Param type
 * holds one pair as two required attributes. The lists are created lazily by their getters and
 * have no setters, so callers change them through the returned list.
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
 * On output the elements follow propOrder: associate-time, disassociate-time, every param, then
 * the extra elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "participantsessionassoc", propOrder = {
    "associateTime",
    "disassociateTime",
    "param",
    "any"
})
public class PCSAssociation {

    // Both ids are decoded from base64, and SiprecXmlUtility.getString turns either one back into
    // text.
    @XmlAttribute(name = "participant_id", required = true)
    protected byte[] participantId;
    @XmlAttribute(name = "session_id", required = true)
    protected byte[] sessionId;
    @XmlElement(name = "associate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar associateTime;
    @XmlElement(name = "disassociate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar disassociateTime;
    // Each param element becomes one Param, in document order.
    @XmlElement(name = "param")
    protected List<PCSAssociation.Param> param;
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
     * @return list of PCSAssociation.Param
     */
    public List<PCSAssociation.Param> getParam() {
        // Returns the same live list on every call, so adding to it changes what is marshalled.
        if (param == null) {
            param = new ArrayList<PCSAssociation.Param>();
        }
        return this.param;
    }

    /**
     * 
     * @return list of Object
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    // An anonymous type (empty name), so it exists only inside the param element and has no named
    // schema type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Param {

        /**
         * The unmarshaller in SiprecXmlUtility sets no schema, so a missing pname or pval simply
         * leaves its field null.
         */
        @XmlAttribute(name = "pname", required = true)
        protected String pname;
        @XmlAttribute(name = "pval", required = true)
        protected String pval;

        /**
         * 
         * @return String
         */
        public String getPname() {
            return pname;
        }

        /**
         * 
         * @param value
         */
        public void setPname(String value) {
            this.pname = value;
        }

        /**
         * 
         * @return String
         */
        public String getPval() {
            return pval;
        }

        /**
         * 
         * @param value
         */
        public void setPval(String value) {
            this.pval = value;
        }

    }
}
