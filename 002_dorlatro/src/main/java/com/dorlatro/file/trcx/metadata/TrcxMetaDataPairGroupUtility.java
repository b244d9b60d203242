/*
 * Converts a TrcxMetaDataPairGroup to and from an XML string with JAXB. Each call builds a fresh
 * JAXBContext that binds both the group and the pair classes, so no context is shared between
 * calls. Parsing goes through a StAX reader with DTD support and external entities turned off.
 * JAXB and StAX failures are wrapped in TrcxMetaDataException.
 */
package com.dorlatro.file.trcx.metadata;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class TrcxMetaDataPairGroupUtility {

	public static String toXml(TrcxMetaDataPairGroup group)
			throws TrcxMetaDataException {
		try {
			JAXBContext context =
					JAXBContext.newInstance(TrcxMetaDataPairGroup.class,
							TrcxMetaDataPair.class);
			Marshaller marshaller = context.createMarshaller();
			// Unformatted output keeps the document free of indentation and line breaks.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			StringWriter sw = new StringWriter();
			marshaller.marshal(group, sw);
			return sw.toString();
		} catch (JAXBException e) {
			throw new TrcxMetaDataException("Unexpected XML serialization problem", e);
		}
	}

	public static TrcxMetaDataPairGroup fromXml(String xml)
			throws TrcxMetaDataException {
		try {
			JAXBContext context =
					JAXBContext.newInstance(TrcxMetaDataPairGroup.class,
							TrcxMetaDataPair.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			StringReader stringReader = new StringReader(xml);
			// Parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader streamReader = inputFactory.createXMLStreamReader(stringReader);
			Object unmarshalled = unmarshaller.unmarshal(streamReader);
			// The context also knows the pair class. A lone metadata-pair document therefore
			// unmarshals to a TrcxMetaDataPair, and this cast fails with a ClassCastException
			// rather than a TrcxMetaDataException.
			return (TrcxMetaDataPairGroup)unmarshalled;
		} catch (JAXBException | XMLStreamException e) {
			throw new TrcxMetaDataException("Unexpected XML parsing problem", e);
		}
	}

}
