/*
 * JAXB mapping of a 'group' element: a required group_id attribute, optional associate-time and
 * disassociate-time elements, and any further elements gathered in any. With field access, JAXB
 * reads and writes the fields directly and does not go through these accessors.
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
 * propOrder fixes the element order on output: associate-time, then disassociate-time, then the
 * extra elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "group", propOrder = {
    "associateTime",
    "disassociateTime",
    "any"
})
public class CSGroup {

    // A byte[] with no schema type maps to base64Binary, so the attribute text is decoded from
    // base64 on input.
    @XmlAttribute(name = "group_id", required = true)
    protected byte[] groupId;
    @XmlElement(name = "associate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar associateTime;
    @XmlElement(name = "disassociate-time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar disassociateTime;
    // With lax set, extra elements that JAXB knows are turned into objects, and the rest stay as
    // DOM elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * 
     * @return byte[]
     */
    public byte[] getGroupId() {
        return groupId;
    }

    /**
     * 
     * @param value
     */
    public void setGroupId(byte[] value) {
        this.groupId = value;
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
        // The list is made on first call, so callers always get one they can add to; until then it
        // stays null if the document had no extra elements.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
