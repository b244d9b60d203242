/*
 * Wraps Apache Shiro behind the application's SecurityProvider interface. Either constructor
 * builds a Shiro security manager, from INI configuration or around a single realm, installs it as
 * the global manager and then fetches one subject. Every later call (log in, log out and the
 * permission checks) acts on that one subject. As a result, the authentication state lives in
 * Shiro and is shared by everyone who holds this provider.
 */
package com.dorlatro.security;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.cache.MemoryConstrainedCacheManager;
import org.apache.shiro.config.Ini;
import org.apache.shiro.config.IniSecurityManagerFactory;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.session.mgt.DefaultSessionManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security provider backed by Apache Shiro.
 *
 */
public class ShiroSecurityProvider implements SecurityProvider {
	private static Logger logger = LoggerFactory.getLogger(ShiroSecurityProvider.class);

	private org.apache.shiro.mgt.SecurityManager securityManager;
	/**
	 * Fetched once at construction, after the global manager is set; all methods below use it.
	 */
	private Subject subject;

	/**
	 * @param shiroIni Shiro configuration.
	 */
	public ShiroSecurityProvider(Ini shiroIni) {
		logger.info("Shiro security provider initialising ...");
		Factory<org.apache.shiro.mgt.SecurityManager> factory =
			new IniSecurityManagerFactory(shiroIni);
		securityManager = factory.getInstance();
		// Must come before getSubject, which builds the subject from the globally installed
		// manager.
		SecurityUtils.setSecurityManager(securityManager);

		subject = SecurityUtils.getSubject();
		logger.info("Shiro security provider ready");
	}

	public ShiroSecurityProvider(Realm realm) {
		logger.info("Shiro security provider initialising ...");

		DefaultSecurityManager secMgr = new DefaultSecurityManager(realm);

		// The cast relies on DefaultSecurityManager creating a DefaultSessionManager by default.
		DefaultSessionManager sesMgr =
			(DefaultSessionManager)secMgr.getSessionManager();
		// A negative global timeout means Shiro sessions never expire, so a logged-in subject
		// stays authenticated until logout.
		sesMgr.setGlobalSessionTimeout(-1L);
		// The security manager passes this cache manager on to its realms, so they can cache
		// lookups in memory.
		secMgr.setCacheManager(new MemoryConstrainedCacheManager());

		securityManager = secMgr;
		SecurityUtils.setSecurityManager(securityManager);

		subject = SecurityUtils.getSubject();
		logger.info("Shiro security provider ready");
	}

	@Override
	public void login(String userName, String password) throws SecurityException {
		// The supplied credentials are always checked; an already authenticated user is logged out
		// first, so a denied log in leaves no one logged in.
		if(subject.isAuthenticated())
			subject.logout();
		UsernamePasswordToken token = new UsernamePasswordToken(userName, password);
		try {
			subject.login(token);
		} catch(AuthenticationException e) {
			// Callers see only SecurityException; the Shiro cause, such as an unknown account, is
			// kept for diagnosis.
			throw new SecurityException("Log in denied", e);
		}
	}

	@Override
	public void logout() {
		subject.logout();
	}

	@Override
	public boolean isAuthenticated() {
		return subject.isAuthenticated();
	}

	@Override
	public boolean isAuthorised(String permission) {
		return subject.isPermitted(permission);
	}

	@Override
	public boolean isAuthorisedAll(String... permissions) {
		return subject.isPermittedAll(permissions);
	}

	@Override
	public boolean isAuthorisedAny(String... permissions) {
		// Shiro returns one flag per permission, in order; an empty argument list yields no flags
		// and so false.
		boolean[] authorisations = subject.isPermitted(permissions);
		for(boolean authorised : authorisations)
			if(authorised)
				return true;
		return false;
	}
}
