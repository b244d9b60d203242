/*
 * JAXB mapping of a 'nameID' element: a required aor attribute held as a String and an optional
 * nested name element of type Name.
 */
package com.dorlatro.protocol.sip.siprec.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameID", propOrder = {
    "name"
})
public class NameID {

    // Stays null if the document has no name element.
    @XmlElement(name = "name")
    protected Name name;
    // The value is kept as the raw attribute text, with no URI parsing.
    @XmlAttribute(name = "aor", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String aor;

    /**
     * 
     * @return Name
     */
    public Name getName() {
        return name;
    }

    /**
     * 
     * @param value
     */
    public void setName(Name value) {
        this.name = value;
    }

    /**
     * 
     * @return String
     */
    public String getAor() {
        return aor;
    }

    /**
     * 
     * @param value
     */
    public void setAor(String value) {
        this.aor = value;
    }

}
