package com.dorlatro.profile.xml;

import com.dorlatro.profile.RecordingPolicy;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Helper utility for loading and saving recording policies as XML.
 */
public class RecordingPolicyXmlUtility {

    /**
     * Get the JAXB context for the RecordingPolicy class.
     *
     * @return              The JAXB context.
     * @throws JAXBException Marshalling exception.
     */
    public static JAXBContext getContext() throws JAXBException {
        // A new context is created on every call, repeating JAXB setup for RecordingPolicy each
        // time.
        return JAXBContext.newInstance(RecordingPolicy.class);
    }

    /**
     * Serialise a RecordingPolicy as a string. Does not include XML
     * header information or other auto-generated tags.
     *
     * @param p                         The RecordingPolicy.
     * @return                          The string containing the XML representation.
     * @throws JAXBException            Exception thrown by marshaller.
     */
    public static String toXml (RecordingPolicy p) throws JAXBException {
        JAXBContext c = getContext();
        Marshaller m = c.createMarshaller();
        // Formatted output adds new lines and indents to the XML.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE); // MAKE SURE IT"S NICE AND PRETTY!
        // Fragment mode drops the XML declaration so the output can be embedded elsewhere.
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE); // NOT INTERESTED IN THE <?XML..> BIT
        StringWriter sw = new StringWriter();
        m.marshal(p, sw);
        return sw.toString();
    }

    /**
     * Deserialise an RecordingPolicy string into a RecordingPolicy.
     *
     * @param xml                       The String of XML to deserialise.
     * @return                          The newly deserialised RecordingPolicy.
     * @throws JAXBException            Exception thrown by unmarshaller.
     */
    public static RecordingPolicy fromXml(String xml) throws JAXBException {
        JAXBContext c = getContext();
        Unmarshaller u = c.createUnmarshaller();
        StringReader sr = new StringReader(xml);
        // Malformed XML raises JAXBException; another bound root type would instead fail at the
        // cast.
        Object o = u.unmarshal(sr);
        return (RecordingPolicy)o;
    }

    /**
     * Serialise a RecordingPolicy as an array of bytes. Does not include XML
     * header information or other auto-generated tags. The encoding used is UTF-8.
     *
     * @param p The RecordingPolicy.
     * @return The byte array containing the XML representation.
     * @throws JAXBException Exception thrown by marshaller.
     */
    public static byte[] toXmlBytes (RecordingPolicy p) throws JAXBException {
        String xml = toXml(p);
        try {
            // UTF-8 is always supported, so the catch only satisfies the checked exception.
            return xml.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            throw new JAXBException("Unexpected", e);
        }
    }

    /**
     * Deserialise an XML byte array into an RecordingPolicy.
     *
     * @param xmlBytes The byte array containing the XML string to deserialise.
     * @return The newly deserialised RecordingPolicy.
     * @throws JAXBException Exception thrown by unmarshaller.
     */
    public static RecordingPolicy fromXmlBytes(byte[] xmlBytes) throws JAXBException {
        String xml = null;
        try {
            xml = new String(xmlBytes, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            throw new JAXBException("Unexpected", e);
        }
        return fromXml(xml);
    }

}
