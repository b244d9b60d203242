package com.dorlatro.protocol.sip.siprec.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for requestsnapshot complexType.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="requestsnapshot">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="requestreason" type="{urn:ietf:params:xml:ns:recording:1}name" minOccurs="0"/>
 *         &lt;any processContents='lax' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "requestsnapshot", propOrder = { "requestReason", "any" })
public class RequestSnapshot {

	// Optional in the schema, so this stays null when the element is absent; there is no default
	// to fall back on.
	@XmlElement(name = "requestreason")
	protected Name requestReason;
	// Catches any further elements after requestreason, keeping extension content through a read
	// and write.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * Gets the value of the requestReason property.
	 *
	 * @return possible object is
	 *         {@link Name }
	 *
	 */
	public Name getRequestReason() {
		return requestReason;
	}

	/**
	 * Sets the value of the requestReason property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link Name }
	 *
	 */
	public void setRequestReason(Name value) {
		this.requestReason = value;
	}

	/**
	 * Gets the value of the any property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the any property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAny().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Object }
	 *
	 *
	 */
	public List<Object> getAny() {
		// Lazily created so a caller can add without a null check; the list is live, not a copy.
		if (any == null) {
			any = new ArrayList<>();
		}
		return this.any;
	}

}
