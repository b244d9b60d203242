package com.dorlatro.protocol.ed137.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface 
 * generated in the com.dorlatro.protocol.ed137.xml package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dorlatro.protocol.ed137.xml
     * 
     */
    public ObjectFactory() {}

    /**
     * Create an instance of {@link CallRecordData }
     * 
     */
    public CallRecordData createCallRecordData() {
        // Each create method returns a new empty instance; the JAXB context finds the bound
        // classes through this registry.
        return new CallRecordData();
    }

    /**
     * Create an instance of {@link Properties }
     * 
     */
    public Properties createProperties() {
        // Returns a new empty Properties holder.
        return new Properties();
    }

    /**
     * Create an instance of {@link Operations }
     * 
     */
    public Operations createOperations() {
        // Returns a new empty Operations holder.
        return new Operations();
    }

    /**
     * Create an instance of {@link Operation }
     * 
     */
    public Operation createOperation() {
        // Returns a new empty Operation.
        return new Operation();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        // Returns a new empty Property.
        return new Property();
    }

}
