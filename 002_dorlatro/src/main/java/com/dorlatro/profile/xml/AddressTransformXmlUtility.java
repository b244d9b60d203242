package com.dorlatro.profile.xml;

import com.dorlatro.profile.AddressTransform;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Helper utility for loading and saving address transforms as XML.
 */
public class AddressTransformXmlUtility {

    /**
     * Get the JAXB context for the AddressTransform class.
     *
     * @return              The JAXB context.
     * @throws JAXBException Marshalling exception.
     */
    public static JAXBContext getContext() throws JAXBException {
        // A new context is built on every call, so each toXml or fromXml pays the full JAXB setup
        // cost for AddressTransform.
        return JAXBContext.newInstance(AddressTransform.class);
    }

    /**
     * Serialise an AddressTransform as a string. Does not include XML header
     * information or other auto-generated tags.
     *
     * @param       aort              The address transformation rule.
     * @return      String            The string containing the XML representation.
     * @throws      JAXBException   Exception thrown by marshaller.
     */
    public static String toXml (AddressTransform aort) throws JAXBException {
        JAXBContext c = getContext();
        Marshaller m = c.createMarshaller();
        // Formatted output adds new lines and indents, so the returned string is not byte-for-byte
        // compact.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE); // MAKE SURE IT"S NICE AND PRETTY!                               
        // Fragment mode leaves out the XML declaration, so the result can be embedded inside a
        // larger document.
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE); // NOT INTERESTED IN THE <?XML..> BIT
        StringWriter sw = new StringWriter();
        m.marshal(aort, sw);
        return sw.toString();
    }

    /**
     * Deserialise an XML string into an AddressTransform.
     *
     * @param xml           The String of XML to deserialise.
     * @return              The newly deserialised AddressTransform.
     * @throws JAXBException Exception thrown by unmarshaller.
     */
    public static AddressTransform fromXml(String xml) throws JAXBException {
        JAXBContext c = getContext();
        Unmarshaller u = c.createUnmarshaller();
        StringReader sr = new StringReader(xml);
        // Unmarshalling fails with a JAXBException on malformed XML; a well-formed root of another
        // bound type would instead fail at the cast with ClassCastException.
        Object o = u.unmarshal(sr);
        return (AddressTransform) o;
    }

    /**
     * Serialise an AddressTransform as an array of bytes. Does not include XML
     * header information or other auto-generated tags. The encoding used is UTF-8.
     *
     * @param             aort      The address transformation rule.
     * @return            byte[]   The byte array containing the XML representation.
     * @throws            JAXBException   Exception thrown by marshaller.
     */
    public static byte[] toXmlBytes (AddressTransform aort) throws JAXBException {
        String xml = toXml(aort);
        try {
            // UTF-8 is always supported by the JVM, so this catch exists only to satisfy the
            // checked exception.
            return xml.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            // The checked encoding exception is rewrapped so callers only have to handle
            // JAXBException.
            throw new JAXBException("Unexpected", e);
        }
    }

    /**
     * Deserialise an address transform rule from an array of bytes.
     *
     * @param xmlBytes          The byte array containing the XML string to deserialise.
     * @return                  The newly deserialised AddressTransform.
     * @throws JAXBException    Exception thrown by unmarshaller.
     */
    public static AddressTransform fromXmlBytes(byte[] xmlBytes) throws JAXBException {
        String xml = null;
        try {
            // Bytes are decoded as UTF-8 to match toXmlBytes, so a round trip keeps non-ASCII text
            // intact.
            xml = new String(xmlBytes, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            throw new JAXBException("Unexpected", e);
        }
        return fromXml(xml);
    }

}
