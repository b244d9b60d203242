/*
 * Static JPA metamodel for AddressTransform: the provider fills these attribute fields when the
 * persistence unit starts, and typed Criteria queries refer to them instead of property-name
 * strings.
 */
package com.dorlatro.profile;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = AddressTransform.class)
public class AddressTransform_ {    
    
    public static volatile SingularAttribute<AddressTransform, Long> id;
    public static volatile SingularAttribute<AddressTransform, Long> version;
    public static volatile SingularAttribute<AddressTransform, String> addressRegex;
    public static volatile SingularAttribute<AddressTransform, String> displayValueFormat;

}
