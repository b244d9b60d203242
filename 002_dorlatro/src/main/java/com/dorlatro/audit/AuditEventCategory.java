/*
 * Event categories, stored by constant name in the event's category column.
 */
package com.dorlatro.audit;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum(String.class)
public enum AuditEventCategory {
	
	INFO, WARN, ERROR

}
