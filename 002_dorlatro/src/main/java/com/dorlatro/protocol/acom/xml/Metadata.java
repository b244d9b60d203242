package com.dorlatro.protocol.acom.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * Acom metadata message: a Metadata root holding Data blocks. The children of a Data block are
 * the tagged items, each element named by one of the AcomXmlUtility ACOM_TAG_/MAX_TAG_ constants
 * with the item value as its text, e.g. &lt;SrcCallerID&gt;1234&lt;/SrcCallerID&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data"
})
@XmlRootElement(name = "Metadata")
public class Metadata {

    @XmlElement(name = "Data")
    protected List<Data> data;

    /**
     * Live list of the Data blocks, created on first use.
     * 
     * @return List<Data>
     */
    public List<Data> getData() {
        if (data == null) {
            data = new ArrayList<Data>();
        }
        return this.data;
    }

    /**
     * One Data block. Its items are kept as DOM elements, so any tag set (Acom or MAX) binds.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "any"
    })
    public static class Data {

        @XmlAnyElement
        protected List<Element> any;

        /**
         * Live list of the tagged item elements, created on first use.
         * 
         * @return List<Element>
         */
        public List<Element> getAny() {
            if (any == null) {
                any = new ArrayList<Element>();
            }
            return this.any;
        }

    }

}
