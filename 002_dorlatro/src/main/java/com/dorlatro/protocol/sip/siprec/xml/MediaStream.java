/*
 * JAXB mapping of a 'stream' element: a required stream_id attribute, an optional session_id
 * attribute, an optional label element and a catch-all list for other elements. Both ids are byte
 * arrays decoded from base64 attribute text.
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

/**
 * Only elements appear in propOrder; the two ids are attributes, which carry no order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stream", propOrder = {
    "label",
    "any"
})
public class MediaStream {

    @XmlAttribute(name = "stream_id", required = true)
    protected byte[] streamId;
    // Optional, so it stays null when the attribute is absent.
    @XmlAttribute(name = "session_id")
    protected byte[] sessionId;
    @XmlElement(name = "label")
    protected String label;
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * 
     * @return byte[]
     */
    public byte[] getStreamId() {
        return streamId;
    }

    /**
     * 
     * @param value
     */
    public void setStreamId(byte[] value) {
        this.streamId = value;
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
     * @return String
     */
    public String getLabel() {
        return label;
    }

    /**
     * 
     * @param value
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * 
     * @return list Object
     */
    public List<Object> getAny() {
        // Lazily created, so callers never see null and can add elements directly.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
