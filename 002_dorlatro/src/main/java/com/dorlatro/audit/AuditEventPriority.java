/*
 * Five priority levels, stored by name, so renaming one breaks stored rows.
 */
package com.dorlatro.audit;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum(String.class)
public enum AuditEventPriority {
	
	NONE, LOW, MEDIUM, HIGH, CRITICAL

}
