/*
 * JAXB registry that creates empty Metadata and Metadata.Data objects for the package-wide context
 * AcomXmlUtility builds.
 */
package com.dorlatro.protocol.acom.xml;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {}

    public Metadata createMetadata() {
        return new Metadata();
    }
    
    public Metadata.Data createMetadataData() {
        return new Metadata.Data();
    }    

}
