package com.dorlatro.profile.xml;

import com.dorlatro.profile.MonitoringPolicy;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Helper utility for loading and saving monitoring policies as XML.
 */
public class MonitoringPolicyXmlUtility {
    
    /**
     * Get the JAXB context for the MonitoringPolicy class.
     * 
     * @return              The JAXB context.
     * @throws JAXBException Marshalling exception.
     */
    public static JAXBContext getContext() throws JAXBException {
        // A new context is built on every call, so each conversion repeats the JAXB setup for
        // MonitoringPolicy.
        return JAXBContext.newInstance(MonitoringPolicy.class);
    }

    /**
     * Serialise a MonitoringPolicy as a string. Does not include XML
     * header information or other auto-generated tags.
     * 
     * @param p                         The MonitoringPolicy.
     * @return                           The string containing the XML representation.
     * @throws JAXBException             Exception thrown by marshaller.
     */
    public static String toXml (MonitoringPolicy p) throws JAXBException {
        JAXBContext c = getContext();
        Marshaller m = c.createMarshaller();
        // Formatted output inserts new lines and indents into the returned XML.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);      // MAKE SURE IT"S NICE AND PRETTY!
        // Fragment mode omits the XML declaration, so the string can be placed inside another
        // document.
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);              // NOT INTERESTED IN THE <?XML..> BIT
        StringWriter sw = new StringWriter();
        m.marshal(p, sw);
        return sw.toString();
    }
    
    /**
     * Deserialise an MonitoringPolicy string into a MonitoringPolicy.
     * 
     * @param xml                       The String of XML to deserialise.
     * @return                          The newly deserialised MonitoringPolicy.
     * @throws JAXBException             Exception thrown by unmarshaller.
     */
    public static MonitoringPolicy fromXml(String xml) throws JAXBException {
        JAXBContext c = getContext();
        Unmarshaller u = c.createUnmarshaller();
        StringReader sr = new StringReader(xml);
        // Malformed XML raises JAXBException; a well-formed root of a different bound type would
        // fail at the cast with ClassCastException.
        Object o = u.unmarshal(sr);
        return (MonitoringPolicy)o;
    }
    
    /**
     * Serialise a MonitoringPolicy as an array of bytes. Does not include XML
     * header information or other auto-generated tags. The encoding used is UTF-8.
     * 
     * @param p                             The MonitoringPolicy.
     * @return byte[]                       The byte array containing the XML representation.
     * @throws JAXBException                Exception thrown by marshaller.
     */
    public static byte[] toXmlBytes (MonitoringPolicy p) throws JAXBException {
        String xml = toXml(p);
        try {
            // UTF-8 is always available, so the catch below is never reached in practice.
            return xml.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            // The encoding exception is rewrapped so callers only deal with JAXBException.
            throw new JAXBException("Unexpected", e);
        }
    }
    
    /**
     * Deserialise an XML byte array into an MonitoringPolicy.
     * 
     * @param xmlBytes                      The byte array containing the XML string to deserialise.
     * @return The newly deserialised MonitoringPolicy.
     * @throws JAXBException                Exception thrown by unmarshaller.
     */
    public static MonitoringPolicy fromXmlBytes(byte[] xmlBytes) throws JAXBException {
        String xml = null;
        try {
            // Decoded as UTF-8 to mirror toXmlBytes, so non-ASCII text survives a round trip.
            xml = new String(xmlBytes, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            throw new JAXBException("Unexpected", e);
        }
        return fromXml(xml);
    }

}
