/*
 * Registry that JAXB loads when a context is built from this package's name, as SiprecXmlUtility
 * does. It lists the mapped types through its create methods and declares the two root elements,
 * 'recording' and 'requestsnapshot', in the urn:ietf:params:xml:ns:recording:1 namespace. On
 * unmarshal, a root matching one of these declarations comes back as a JAXBElement holding a
 * RecordingSession or a RequestSnapshot, which SiprecXmlUtility unwraps with getValue. The
 * no-argument create methods each return a new empty object.
 */
package com.dorlatro.protocol.sip.siprec.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Requestsnapshot_QNAME = new QName("urn:ietf:params:xml:ns:recording:1", "requestsnapshot");
    private final static QName _Recording_QNAME = new QName("urn:ietf:params:xml:ns:recording:1", "recording");

    /**
     * 
     * @return PCSAssociation
     */
    public PCSAssociation createPCSAssociation() {
        return new PCSAssociation();
    }

    /**
     * 
     * @return RecordingSession
     */
    public RecordingSession createRecordingSession() {
        return new RecordingSession();
    }

    /**
     * 
     * @return RequestSnapshot
     */
    public RequestSnapshot createRequestSnapshot() {
        return new RequestSnapshot();
    }

    /**
     * 
     * @return MediaStream
     */
    public MediaStream createMediaStream() {
        return new MediaStream();
    }

    /**
     * 
     * @return Reason
     */
    public Reason createReason() {
        return new Reason();
    }

    /**
     * 
     * @return CSRSAssociation
     */
    public CSRSAssociation createCSRSAssociation() {
        return new CSRSAssociation();
    }

    /**
     * 
     * @return PMSAssociation
     */
    public PMSAssociation createPMSAssociation() {
        return new PMSAssociation();
    }

    /**
     * 
     * @return NameID
     */
    public NameID createNameID() {
        return new NameID();
    }

    /**
     * 
     * @return CommsSession
     */
    public CommsSession createCommunicationSession() {
        return new CommsSession();
    }

    /**
     * 
     * @return Name
     */
    public Name createName() {
        return new Name();
    }

    /**
     * 
     * @return Participant
     */
    public Participant createParticipant() {
        return new Participant();
    }

    /**
     * 
     * @return CSGroup
     */
    public CSGroup createCSGroupp() {
        return new CSGroup();
    }

    /**
     * 
     * @return PCSAssociation.Param
     */
    public PCSAssociation.Param createPCSAssociationParam() {
        // The nested Param type gets its own factory method because it is a separate JAXB type.
        return new PCSAssociation.Param();
    }

    /**
     * 
     * @param value
     * @return JAXBElement<RequestSnapshot>
     */
    @XmlElementDecl(namespace = "urn:ietf:params:xml:ns:recording:1", name = "requestsnapshot")
    public JAXBElement<RequestSnapshot> createRequestsnapshot(RequestSnapshot value) {
        // A null scope makes this a global element declaration, so a RequestSnapshot wrapped here
        // marshals as a top-level requestsnapshot element.
        return new JAXBElement<RequestSnapshot>(_Requestsnapshot_QNAME, RequestSnapshot.class, null, value);
    }

    /**
     * 
     * @param value
     * @return JAXBElement<RecordingSession>
     */
    @XmlElementDecl(namespace = "urn:ietf:params:xml:ns:recording:1", name = "recording")
    public JAXBElement<RecordingSession> createRecording(RecordingSession value) {
        // Wrapping a RecordingSession this way lets it marshal as the root 'recording' element.
        return new JAXBElement<RecordingSession>(_Recording_QNAME, RecordingSession.class, null, value);
    }

}
