/*
 * Supplies Shiro with the accounts and permissions held by a SecuritySubjectPersistanceService.
 * Authentication looks up the subject by user name and returns salted credentials, which the
 * SHA-256 matcher set up in the constructor checks against the submitted password. Authorisation
 * looks up the same subject again and turns each stored permission into a Shiro wildcard string.
 * Lookup failures and unknown users are raised as Shiro exceptions. The provider's login then
 * surfaces these as a denied log in.
 */
package com.dorlatro.security;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.PersistenceException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SaltedAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apache Shiro application security Realm backed by a security subject persistance service.
 *
 */
public class ShiroSecurityRealm extends AuthorizingRealm {
	private static Logger logger = LoggerFactory.getLogger(ShiroSecurityRealm.class);

	private SecuritySubjectPersistanceService subjectPersistanceService;

	public ShiroSecurityRealm(SecuritySubjectPersistanceService subjectPersistanceService) {
		// Starts with no cache manager and no matcher; the hashed matcher is installed below
		// instead.
		super(null, null);

		if(subjectPersistanceService == null)
			throw new IllegalArgumentException("Specify a persistance service");

		this.subjectPersistanceService = subjectPersistanceService;

		HashedCredentialsMatcher matcher = new HashedCredentialsMatcher("SHA-256");
		// With hex encoding off, Shiro's matcher treats stored credentials as Base64.
		matcher.setStoredCredentialsHexEncoded(false);
		// The submitted password is hashed with the stored salt and 1024 SHA-256 iterations before
		// comparison, so stored hashes must be made the same way.
		matcher.setHashIterations(1024);

		setCredentialsMatcher(matcher);

		logger.info("Shiro application realm initialised as " + getName());
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		if(principals == null || principals.isEmpty())
			throw new AuthorizationException("Principals required");

		// The cast expects the principal to be the user name string used for the lookup.
		String userName = (String)getAvailablePrincipal(principals);
		if(userName == null)
			throw new AuthenticationException("No available principal to authorize");

		SecuritySubject securitySubject = null;
		try {
			securitySubject = subjectPersistanceService.get(userName);
		} catch(PersistenceException e) {
			// Persistence failures are turned into a Shiro exception so that callers see a single
			// exception family.
			throw new AuthenticationException(e);
		}

		if(securitySubject == null) {
			throw new UnknownAccountException("User [" + userName + "] does not exist");
		}

		// No roles are loaded; access rests only on permissions.
		Set<String> rolesSet = new HashSet<>();
		Set<String> permissionsSet = new HashSet<>();

		for(SecurityPermission permission : securitySubject.getPermissions()) {
			// For example, domain stream with actions read,write yields the wildcard permission
			// stream:read,write; duplicates collapse in the set.
			permissionsSet.add(permission.getDomain() + ":" + permission.getActions());
		}

		SimpleAuthorizationInfo sai = new SimpleAuthorizationInfo(rolesSet);
		sai.setStringPermissions(permissionsSet);

		return sai;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
		throws AuthenticationException {
		// AuthorizingRealm by default supports only UsernamePasswordToken, so other token types
		// never reach this cast.
		UsernamePasswordToken upToken = (UsernamePasswordToken)token;

		String userName = upToken.getUsername();
		if(userName == null) {
			throw new AuthenticationException("User name required");
		}

		SecuritySubject securitySubject = null;
		try {
			securitySubject = subjectPersistanceService.get(userName);
		} catch(PersistenceException e) {
			throw new AuthenticationException(e);
		}

		if(securitySubject == null) {
			throw new UnknownAccountException("User [" + userName + "] does not exist");
		}

		// The returned info carries the stored hash and salt that the matcher needs.
		SaltedAuthenticationInfo sai = new SecuritySubjectSaltedAuthenticationInfo(securitySubject);
		return sai;
	}
}
