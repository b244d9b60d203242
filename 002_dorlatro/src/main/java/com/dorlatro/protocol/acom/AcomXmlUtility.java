package com.dorlatro.protocol.acom;

import com.dorlatro.protocol.acom.xml.Metadata;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * XML marshalling utilities for Acom metadata messages.
 */
public class AcomXmlUtility {

    /**
     * If set to true the XML output is formatted with new lines/indents.
     */
    private static final boolean DEFAULT_FORMATED_OUTPUT = true;
    
    
    /**
     * Element names used in Acom metadata messages.
     */
    public static final String ACOM_TAG_ID                              = "Id";
    public static final String ACOM_TAG_NAME                            = "Name";
    public static final String ACOM_TAG_TYPE                            = "Type";
    public static final String ACOM_TAG_IDENTITY                        = "Identity";
    public static final String ACOM_TAG_SOURCE                          = "Source";
    public static final String ACOM_TAG_DESTINATION                     = "Destination";
    public static final String ACOM_TAG_DIRECTION                       = "Direction";
    public static final String ACOM_TAG_START_TIME                      = "StartTime";
    public static final String ACOM_TAG_UPDATE_TIME                     = "UpdateTime";
    public static final String ACOM_TAG_STOP_TIME                       = "StopTime";
    public static final String ACOM_TAG_TX_CHANNEL                      = "TxChannel";
    public static final String ACOM_TAG_RX_CHANNEL                      = "RxChannel";
    public static final String ACOM_TAG_TX_ENCRYPTION_STATE             = "TxEncryptionState";
    public static final String ACOM_TAG_RX_ENCRYPTION_STATE             = "RxEncryptionState";
    public static final String ACOM_TAG_TX_ENCRYPTION_KEY               = "TxEncryptionKey";
    public static final String ACOM_TAG_RX_ENCRYPTION_KEY               = "RxEncryptionKey";
    public static final String ACOM_TAG_TX_PRIVACY_CODE                 = "TxPrivacyCode";
    public static final String ACOM_TAG_RX_PRIVACY_CODE                 = "RxPrivacyCode";
    public static final String ACOM_TAG_RESOURCE_ID                     = "ResourceId";
    public static final String ACOM_TAG_STATE                           = "State";
    
    /**
     * Element names of the second tag set; several share their string value with the ACOM_TAG_
     * constants, so a lookup by value cannot tell the two sets apart.
     */
    public static final String MAX_TAG_SRC_CALLER_ID                    = "SrcCallerID";
    public static final String MAX_TAG_DST_CALLER_ID                    = "DstCallerID";
    public static final String MAX_TAG_CHANNEL_ID                       = "ChannelID";
    public static final String MAX_TAG_CHANNEL_TYPE                     = "ChannelType";
    public static final String MAX_TAG_START_TIME                       = "StartTime";
    public static final String MAX_TAG_UPDATE_TIME                      = "UpdateTime";
    public static final String MAX_TAG_TX_CHANNEL                       = "TxChannel";
    public static final String MAX_TAG_RX_CHANNEL                       = "RxChannel";
    public static final String MAX_TAG_TX_PRIVACY_CODE                  = "TxPrivacyCode";
    public static final String MAX_TAG_RX_PRIVACY_CODE                  = "RxPrivacyCode";
    public static final String MAX_TAG_TX_ENCRYPTION_KEY                = "TxEncryptionKey";
    public static final String MAX_TAG_TX_ENCRYPTION_STATE              = "TxEncryptionState";
    public static final String MAX_TAG_RX_ENCRYPTION_KEY                = "RxEncryptionKey";
    public static final String MAX_TAG_RX_ENCRYPTION_STATE              = "RxEncryptionState";
    public static final String MAX_TAG_SRC_CALLER_NAME                  = "SrcCallerName";
    public static final String MAX_TAG_DST_CALLER_NAME                  = "DstCallerName";
    public static final String MAX_TAG_SRC_LOCATION_INFO                = "SrcLocationInformation";
    public static final String MAX_TAG_DST_LOCATION_INFO                = "DstLocationInformation";
    
    
    /**
     * Get the JAXBContext.
     * 
     * @return The JAXB context object.
     * @throws JAXBException Exception thrown by marshaller.
     */
    public static JAXBContext getContext() throws JAXBException {
        // The context is built from the whole package of Metadata, so every bound class there,
        // found through its ObjectFactory, can be unmarshalled. A new context is built on each
        // call.
        return JAXBContext.newInstance(Metadata.class.getPackage().getName());
    }

    /**
     * Parse Metadata from XML.
     * 
     * @param xml               The XML formatted Metadata.
     * @return                  The parsed metadata object.
     * @throws AcomException    Problem parsing XML.
     */
    public static Metadata fromXml(String xml) throws AcomException {
        try {
            JAXBContext c = getContext();
            Unmarshaller u = c.createUnmarshaller();
            StringReader stringReader = new StringReader(xml);
            // Malformed XML becomes an AcomException, but a root that is not Metadata throws an
            // unchecked ClassCastException, which is not wrapped.
            return (Metadata) u.unmarshal(stringReader);
        }
        catch (JAXBException e) {
            // Everything is wrapped in an exception
            throw new AcomException("Unexpected XML parsing problem", e);
        }
    }

    /**
     * Serialise a metadata instance to XML.
     * 
     * @param metadata          The Metadata to serialise.
     * @param formated          True to include new lines/indents.
     * @return                  The XML representation as a string.
     * @throws JAXBException    Exception thrown by marshaller.
     */
    public static String toXml (Metadata metadata, boolean formated) throws JAXBException {
        JAXBContext c = getContext();
        Marshaller m = c.createMarshaller();
        // Unlike fromXml, marshalling errors are passed on as JAXBException rather than
        // AcomException.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formated);
        // Fragment mode omits the XML declaration from the output.
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE); // NOT INTERESTED IN THE <?XML..> BIT
        
        // Generate the XML as a string
        StringWriter sw = new StringWriter();
        m.marshal(metadata, sw);
        return sw.toString();
    }
    
    /**
     * Generate XML for the given metadata using default formatting.
     * @param metadata          The metadata object to serialise.
     * @return                  The XML representation of the metadata.
     * @throws JAXBException    Exception thrown by marshaller.
     */
    public static String toXml (Metadata metadata) throws JAXBException {
        // Defaults to indented output, as set by DEFAULT_FORMATED_OUTPUT.
        return toXml(metadata, DEFAULT_FORMATED_OUTPUT);
    }
    
}
