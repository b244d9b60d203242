/*
 * JAXB mapping of a 'participant' element: a required participant_id attribute, one or more nameID
 * elements and a catch-all list for other elements. Each nameID element becomes a NameID, in
 * document order.
 */
package com.dorlatro.protocol.sip.siprec.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "participant", propOrder = {
    "nameID",
    "any"
})
public class Participant {

    // Decoded from base64 like the other ids.
    @XmlAttribute(name = "participant_id", required = true)
    protected byte[] participantId;
    // No name is given, so the element name defaults to the field name, nameID.
    @XmlElement(required = true)
    protected List<NameID> nameID;
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * 
     * @return
     *     possible object is
     *     byte[]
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
     * @return list of NameID
     */
    public List<NameID> getNameID() {
        // A lazily created live list, so adding to it adds nameID elements on output.
        if (nameID == null) {
            nameID = new ArrayList<NameID>();
        }
        return this.nameID;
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

}
