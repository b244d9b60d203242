/*
 * Converts audit events to and from XML text and UTF-8 bytes with JAXB. The byte methods wrap the
 * string methods. Both string methods build a fresh context from getContext on every call, so no
 * JAXB state is kept between calls.
 */
package com.dorlatro.audit.xml;

import com.dorlatro.audit.AuditActionData;
import com.dorlatro.audit.AuditEvent;
import com.dorlatro.audit.AuditEventCategory;
import com.dorlatro.audit.AuditEventPriority;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class AuditEventXmlUtility {

	/**
	 * Binds the event class together with the category, priority and action data classes, so one
	 * context can marshal and unmarshal an event along with those parts.
	 */
	public static JAXBContext getContext() throws JAXBException {
		return JAXBContext.newInstance(
				AuditEventCategory.class,
				AuditEventPriority.class,
		        AuditActionData.class,
				AuditEvent.class
				);
	}
	
	public static String toXml(AuditEvent event) throws JAXBException {
		JAXBContext context = getContext();
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// Fragment mode leaves out the XML declaration, so the output starts at the root element.
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter writer = new StringWriter();
        marshaller.marshal(event, writer);
        return writer.toString();
	}
	
	public static AuditEvent fromXml(String xml) throws JAXBException {
		JAXBContext context = getContext();
		javax.xml.bind.Unmarshaller unmarshaller = context.createUnmarshaller();
	    StringReader reader = new StringReader(xml);
	    // Parse without DTDs or external entities
	    XMLInputFactory factory = XMLInputFactory.newInstance();
	    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	    Object object;
	    try {
	    	object = unmarshaller.unmarshal(factory.createXMLStreamReader(reader));
	    } catch (XMLStreamException e) {
	    	throw new JAXBException(e);
	    }
	    // Throws ClassCastException if the root element maps to one of the other bound types
	    // instead of an event.
	    return (AuditEvent) object;
	}

	public static byte[] toXmlBytes(AuditEvent event) throws JAXBException {
		String xml = toXml(event);
		try {
			// Every Java platform supports UTF-8, so the catch below is not expected to run.
			return xml.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new JAXBException("Unexpected", e);
		}
	}

	public static AuditEvent fromXmlBytes(byte[] xmlBytes) throws JAXBException {
		String xml = null;
		
		try {
			xml = new String(xmlBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new JAXBException("Unexpected", e);
		}
		return fromXml(xml);
	}

}
