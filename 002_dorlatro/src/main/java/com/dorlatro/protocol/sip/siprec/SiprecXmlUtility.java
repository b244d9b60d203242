/*
 * Parses recording metadata XML into the JAXB objects of the xml package and converts some of
 * their values to plain Java types. Each parse builds a JAXB context for that package, reads the
 * string through the StAX reader from createSafeReader, unmarshals, and unwraps the root element.
 * JAXB and StAX errors come out as SiprecException, and no state is kept between calls.
 */
package com.dorlatro.protocol.sip.siprec;

import com.dorlatro.protocol.sip.siprec.xml.RecordingSession;
import com.dorlatro.protocol.sip.siprec.xml.RequestSnapshot;

import java.io.StringReader;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SiprecXmlUtility 
{
	public static RecordingSession getRecordingSession(String xml) throws SiprecException
	{
	    try
	    {
			JAXBContext context;
	        // The context path is the xml package name, so JAXB loads the ObjectFactory there and
	        // learns both root elements; getRequestSnapshot builds the same context.
	        context = JAXBContext.newInstance(RecordingSession.class.getPackage().getName());
	        Unmarshaller unmarshaller = context.createUnmarshaller();
	     
	        // A null xml throws NullPointerException here, which is not turned into
	        // SiprecException.
	        StringReader stringReader = new StringReader(xml);
	        // The cast expects the root to come back wrapped in a JAXBElement, as ObjectFactory's
	        // createRecording declaration yields for a 'recording' element.
	        JAXBElement<RecordingSession> jrs =
	        (JAXBElement<RecordingSession>) unmarshaller.unmarshal(createSafeReader(stringReader));
	       
	        return jrs.getValue();
	    }
	    catch (JAXBException e)
	    {
	    	throw new SiprecException("Unexpected XML parsing problem",e);
		}
	    catch (XMLStreamException e)
	    {
	    	throw new SiprecException("Unexpected XML parsing problem",e);
		}
	}
	

	public static RequestSnapshot getRequestSnapshot(String xml) throws SiprecException
	{
	    try
	    {
			JAXBContext context;
	        context = JAXBContext.newInstance(RequestSnapshot.class.getPackage().getName());
	        Unmarshaller unmarshaller = context.createUnmarshaller();
	     
	        StringReader stringReader = new StringReader(xml);
	        JAXBElement<RequestSnapshot> jrs =
	        (JAXBElement<RequestSnapshot>) unmarshaller.unmarshal(createSafeReader(stringReader));
	       
	        return jrs.getValue();
		}
	    catch (JAXBException e)
	    {
	    	throw new SiprecException("Unexpected XML parsing problem",e);
		}
	    catch (XMLStreamException e)
	    {
	    	throw new SiprecException("Unexpected XML parsing problem",e);
		}
	}

	// Reader with DTDs and external entities disabled
	private static XMLStreamReader createSafeReader(StringReader stringReader) throws XMLStreamException
	{
		// The StAX reader, not the raw StringReader, goes to unmarshal so that these factory
		// settings govern the parse.
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory.createXMLStreamReader(stringReader);
	}
	
	public static String getString(byte[] base64BinaryId)
	{
	    // Gives base64 text, the form JAXB decodes by default into byte[] fields such as the id
	    // attributes; for example bytes 1, 2, 3 give "AQID".
	    return DatatypeConverter.printBase64Binary(base64BinaryId);
	}
	
	public static Date getDate(XMLGregorianCalendar xmlCalendar)
	{
		// A calendar with no time zone set is read in the JVM default zone, and a null argument
		// throws NullPointerException.
		return xmlCalendar.toGregorianCalendar().getTime();
	}
}
