/*
 * Marshals SessionMetaData to XML with JAXB and back, in three layers: strings, then UTF-8 bytes
 * built on the strings, then files built on the bytes. Each conversion builds a fresh JAXBContext
 * through getContext. I/O, parse and encoding failures are rethrown as JAXBException, so callers
 * handle one exception type.
 */
package com.dorlatro.metadata.xml;

import com.dorlatro.metadata.Capture;
import com.dorlatro.metadata.DataTag;
import com.dorlatro.metadata.DataType;
import com.dorlatro.metadata.Participant;
import com.dorlatro.metadata.SessionMetaData;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SessionMetaDataXmlUtility {

	private static final boolean DEFAULT_FORMATED_OUTPUT = true;

	public static JAXBContext getContext()
		throws JAXBException
	{
		// Binds the five metadata classes so that any of them can be marshalled or unmarshalled.
		return JAXBContext.newInstance(Capture.class, DataTag.class, DataType.class, Participant.class, SessionMetaData.class);
	}

	public static String toXml(SessionMetaData session, boolean formated)
		throws JAXBException
	{
		JAXBContext c = getContext();
		Marshaller m = c.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formated);
		// Fragment mode leaves out the XML declaration, so the output is just the root element and
		// can be embedded in a larger document.
		m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		StringWriter sw = new StringWriter();
		m.marshal(session, sw);
		return sw.toString();
	}

	public static String toXml(SessionMetaData session)
		throws JAXBException
	{
		return toXml(session, DEFAULT_FORMATED_OUTPUT);
	}

	public static SessionMetaData fromXml(String xml)
		throws JAXBException
	{
		JAXBContext c = getContext();
		Unmarshaller u = c.createUnmarshaller();
		StringReader sr = new StringReader(xml);
		// Parse without DTDs or external entities
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		Object o = null;
		try {
			XMLStreamReader xsr = xif.createXMLStreamReader(sr);
			// Unmarshalling from the configured stream reader, not from the raw string, is what
			// makes the DTD and entity settings take effect.
			o = u.unmarshal(xsr);
		} catch (XMLStreamException e) {
			throw new JAXBException("Cannot parse XML", e);
		}
		// Throws ClassCastException if the root element maps to another bound class such as
		// Capture.
		return (SessionMetaData)o;
	}

	public static byte[] toXmlBytes(SessionMetaData session, boolean formated)
		throws JAXBException
	{
		String xml = toXml(session, formated);
		try {
			// Every Java platform must support UTF-8, so this exception is not expected in
			// practice.
			return xml.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new JAXBException("Unexpected", e);
		}
	}

	public static byte[] toXmlBytes(SessionMetaData session)
		throws JAXBException
	{
		return toXmlBytes(session, DEFAULT_FORMATED_OUTPUT);
	}

	public static SessionMetaData fromXmlBytes(byte[] xmlBytes)
		throws JAXBException
	{
		String xml = null;
		try {
			// The bytes are always decoded as UTF-8, and any encoding named in the XML declaration
			// is not consulted, because the parser then reads characters.
			xml = new String(xmlBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new JAXBException("Unexpected", e);
		}
		return fromXml(xml);
	}

	public static void toXmlFile(SessionMetaData session, Path xmlFilePath, boolean formated)
		throws JAXBException
	{
		byte[] xmlBytes = toXmlBytes(session, formated);
		toXmlFile(xmlBytes, xmlFilePath);
	}

	public static void toXmlFile(SessionMetaData session, Path xmlFilePath)
		throws JAXBException
	{
		byte[] xmlBytes = toXmlBytes(session, DEFAULT_FORMATED_OUTPUT);
		toXmlFile(xmlBytes, xmlFilePath);
	}

	public static void toXmlFile(byte[] xmlBytes, Path xmlFilePath)
		throws JAXBException
	{
		try {
			// Creates the file if it is absent and truncates an existing one, so the old content
			// is fully replaced.
			Files.write(xmlFilePath, xmlBytes, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException e) {
			throw new JAXBException("Cannot write XML file", e);
		}
	}

	public static SessionMetaData fromXmlFile(Path xmlFilePath)
		throws JAXBException
	{
		byte[] xmlBytes = null;
		try {
			// The whole file is read into memory before parsing.
			xmlBytes = Files.readAllBytes(xmlFilePath);
		} catch (IOException e) {
			throw new JAXBException("Cannot read XML file", e);
		}

		return fromXmlBytes(xmlBytes);
	}
}
