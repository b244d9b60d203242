/**
 * Puts all JAXB types in this package in the recording namespace, with elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "urn:ietf:params:xml:ns:recording:1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dorlatro.protocol.sip.siprec.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
