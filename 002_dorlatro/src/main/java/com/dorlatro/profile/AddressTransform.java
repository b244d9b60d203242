/*
 * Stores an address regex together with a display value format as a persisted record, serialized
 * to XML and JSON in a fixed field order. JPA maps it through the annotated getters, takes ids
 * from a dedicated database sequence and uses the version for optimistic locking. Identity rests
 * on id and version: an unsaved instance equals only itself, and a copy made with the copy
 * constructor equals its source once that source has an id.
 */
package com.dorlatro.profile;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * allocationSize = 1 makes the generator draw one sequence value per new row instead of reserving
 * a block of ids in memory.
 */
@Entity(name = "AddressTransform")
@SequenceGenerator(name = "AddressTransform_sequence", sequenceName = "AddressTransform_sequence", allocationSize = 1)
@XmlRootElement(name = "AddressTransform")
@XmlType(propOrder = {"id", "version", "addressRegex", "displayValueFormat"})
@JsonRootName(value = "AddressTransform")
@JsonPropertyOrder(value = {"id", "version", "addressRegex", "displayValueFormat"})
public class AddressTransform {

//------------------------------------------------------------------------------
// Properties
//------------------------------------------------------------------------------
    
    private Long id;
    // The provider advances this counter on each update; an update made from an instance holding
    // an older value is rejected instead of overwriting newer data.
    private Long version;
    private String addressRegex;
    private String displayValueFormat;

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------
    
    public AddressTransform() {
        // JPA, JAXB and Jackson all build instances through this no-argument form; every field
        // starts null, so id and version stay null until the first save.
        id = null;
        version = null;
        addressRegex = null;
        displayValueFormat = null;
    }
    
    // Copies all four fields, id and version included; each is an immutable wrapper or String, so
    // the copy shares no mutable state with its source.
    public AddressTransform(AddressTransform from) {
        id = from.id;
        version = from.version;
        addressRegex = from.addressRegex;
        displayValueFormat = from.displayValueFormat;
    }

//------------------------------------------------------------------------------
// equals()
//------------------------------------------------------------------------------
    
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !(object instanceof AddressTransform)) {
            return false;
        }
        // Without an id the instance is unsaved and matches only itself through the reference
        // check above, even against another unsaved instance with identical fields.
        if (getId() == null) {
            return false;
        }
        AddressTransform other = (AddressTransform) object;
        // Equal only when both id and version match; a stored entity and a stale copy of it
        // differ. A null version matches only a null version.
        return getId().equals(other.getId()) &&
            java.util.Objects.equals(getVersion(), other.getVersion());
    }

//------------------------------------------------------------------------------
// hashCode()
//------------------------------------------------------------------------------
    
    @Override
    public int hashCode() {
        // Hashing on id alone keeps equal objects on equal hashes, because equals needs matching
        // ids. Two saved versions of one row share a hash but are not equal. Before an id exists
        // the identity hash is used, so the hash changes when the id is set.
        if (getId() != null) {
            return getId().hashCode();
        }
        return super.hashCode();
    }

//------------------------------------------------------------------------------
// Property getters
//------------------------------------------------------------------------------
    
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "AddressTransform_sequence")
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Long getId() {
        // Annotations sit on the getters, so JPA uses property access and reads and writes state
        // through these getters and the setters below; NON_NULL leaves the id out of JSON until it
        // is generated.
        return id;
    }
        
    // Marks the optimistic-lock counter; NON_NULL also drops it from JSON while it is null, as on
    // a never-saved instance.
    @Version
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Long getVersion() {
        return version;
    }

    // optional = false declares the value non-null to JPA, so a generated schema makes the column
    // NOT NULL; unlike id and version, it carries no NON_NULL rule for JSON.
    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public String getAddressRegex() {
        return addressRegex;
    }

    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public String getDisplayValueFormat() {
        return displayValueFormat;
    }

//------------------------------------------------------------------------------
// Property setters
//------------------------------------------------------------------------------
    
    public void setId(Long value) {
        id = value;
    }
    
    public void setVersion(Long value) {
        version = value;
    }
    
    // The regex is stored as given; nothing here compiles or checks it.
    public void setAddressRegex(String value) {
        addressRegex = value;
    }
    
    public void setDisplayValueFormat(String value) {
      displayValueFormat = value;
    }
    
}
