/*
 * Turns one ED-137 call record XML string into a CallRecordData object tree. getCallRecordData
 * builds a JAXB context over the xml binding package and wraps the string in a StAX stream reader
 * with DTD and external entity support turned off. It then unmarshals the record from that reader.
 * Any JAXB or StAX failure comes back as an ED137Exception carrying the original cause. The PR_
 * and OP_ constants hold fixed name strings such as "CallingNr" or "PTT-State".
 */
package com.dorlatro.protocol.ed137;

import com.dorlatro.protocol.ed137.xml.CallRecordData;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * for fields in ED-137 Call Record Data operations and properties
 */
public class ED137XmlUtility {

    // for properties
    public static final String PR_DIRECTION            = "Direction";
    public static final String PR_PRIORITY             = "Priority";
    public static final String PR_CALLING_NR           = "CallingNr";
    public static final String PR_CALLED_NR            = "CalledNr";
    public static final String PR_ALERTING_NR          = "AlertingNr";
    public static final String PR_CONNECTED_NR         = "ConnectedNr";
    public static final String PR_SETUP_TIME           = "SetupTime";
    public static final String PR_ALERT_TIME           = "AlertTime";
    public static final String PR_CONNECT_TIME         = "ConnectTime";
    public static final String PR_DISCONNECT_TIME      = "DisconnectTime";
    public static final String PR_RELEASE_TIME         = "ReleaseTime";
    public static final String PR_DISCONNECT_CAUSE     = "DisconnectCause";
    public static final String PR_DISCONNECT_SOURCE    = "DisconnectSource";
    public static final String PR_TYPE                 = "Type";
    // and operations
    public static final String OP_REDIRECTED_NR        = "RedirectedNr";
    public static final String OP_CALL_REF             = "CallRef";
    public static final String OP_THREAD_REF           = "ThreadRef";
    public static final String OP_PTT_STATE            = "PTT-State";

    /**
     * Parses one complete document on each call and caches nothing between calls, so every call
     * creates a new context, factory and reader. Returns the unmarshalled root or throws
     * ED137Exception.
     */
    public static CallRecordData getCallRecordData(String xml) throws ED137Exception {
        CallRecordData crd = null;
        try {
              //create a jaxb context and initialise unmarshaller
              JAXBContext context = JAXBContext.newInstance(CallRecordData.class.getPackage().getName());
              Unmarshaller unMarshaller=context.createUnmarshaller();
              // A null xml fails here with a NullPointerException, which neither catch clause
              // handles, so it does not become an ED137Exception.
              StringReader stringReader = new StringReader(xml);
              // parse without DTDs or external entities
              XMLInputFactory inputFactory = XMLInputFactory.newFactory();
              inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
              inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
              XMLStreamReader streamReader = inputFactory.createXMLStreamReader(stringReader);
              // The cast expects the document root to be call-record-data, the element
              // CallRecordData is bound to.
              crd = (com.dorlatro.protocol.ed137.xml.CallRecordData) unMarshaller.unmarshal(streamReader);
        } catch (JAXBException e) {
            // Covers failures while building the context or the unmarshaller, and malformed
            // content met while unmarshalling.
            throw new ED137Exception("Unexpected XML parsing problem", e);
        } catch (XMLStreamException e) {
            // Covers failures from the StAX factory or reader, for example when the reader cannot
            // start on the given text.
            throw new ED137Exception("Unexpected XML parsing problem", e);
        }
        return crd;
    }
}
