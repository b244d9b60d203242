package com.dorlatro.security;

import javax.persistence.PersistenceException;

/**
 * Store of the security subjects that ShiroSecurityRealm authenticates and authorises.
 */
public interface SecuritySubjectPersistanceService {

	/**
	 * @return the subject with that user name, or null if there is none
	 */
	SecuritySubject get(String userName) throws PersistenceException;
}
