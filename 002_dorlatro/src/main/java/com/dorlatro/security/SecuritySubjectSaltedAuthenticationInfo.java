package com.dorlatro.security;

import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.ByteSource;

/**
 * Shiro salted authentication info of a security subject: the principal is the user name, the
 * credentials the stored Base64 password hash and the salt the decoded stored salt.
 */
public class SecuritySubjectSaltedAuthenticationInfo extends SimpleAuthenticationInfo {

	private static final long serialVersionUID = 1L;

	public SecuritySubjectSaltedAuthenticationInfo(SecuritySubject subject) {
		super(subject.getUserName(),
			subject.getPassword(),
			ByteSource.Util.bytes(Base64.decode(subject.getSalt())),
			ShiroSecurityRealm.class.getName());
	}
}
