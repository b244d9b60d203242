package com.dorlatro.security;

/**
 * A permission held by a security subject; it grants the actions on the domain (checked as the
 * Shiro wildcard permission "domain:actions", e.g. "stream:view").
 */
public interface SecurityPermission {

	String getDomain();

	String getActions();
}
