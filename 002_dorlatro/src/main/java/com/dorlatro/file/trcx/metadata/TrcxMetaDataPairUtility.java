/*
 * Converts a single TrcxMetaDataPair to and from an XML string. It follows the same pattern as the
 * group utility: a fresh JAXBContext on each call, unformatted output, a StAX reader with DTDs and
 * external entities disabled, and failures wrapped in TrcxMetaDataException.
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

public class TrcxMetaDataPairUtility {

	public static String toXml(TrcxMetaDataPair touple)
			throws TrcxMetaDataException {
		try {
			JAXBContext context =
					JAXBContext.newInstance(TrcxMetaDataPair.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			StringWriter sw = new StringWriter();
			marshaller.marshal(touple, sw);
			return sw.toString();
		} catch (JAXBException e) {
			throw new TrcxMetaDataException("Unexpected XML serialization problem", e);
		}
	}

	public static TrcxMetaDataPair fromXml(String xml)
			throws TrcxMetaDataException {
		try {
			JAXBContext context =
					JAXBContext.newInstance(TrcxMetaDataPair.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			StringReader stringReader = new StringReader(xml);
			// Parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader streamReader = inputFactory.createXMLStreamReader(stringReader);
			Object unmarshalled = unmarshaller.unmarshal(streamReader);
			return (TrcxMetaDataPair)unmarshalled;
		} catch (JAXBException | XMLStreamException e) {
			throw new TrcxMetaDataException("Unexpected XML parsing problem", e);
		}
	}

}
