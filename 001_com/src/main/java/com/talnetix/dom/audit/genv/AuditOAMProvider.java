/*
 * Exposes an AuditNotificationProcessor through the OAM provider contract: initialise creates a
 * fresh processor, shutdown drops it, and getNotificationProcessor returns the current one, which
 * is null before initialise and after shutdown.
 */
package com.talnetix.dom.audit.genv;

import com.talnetix.dom.oam.NotificationProcessor;
import com.talnetix.dom.oam.OAMProvider;
import com.talnetix.dom.oam.OAMProviderException;

public class AuditOAMProvider implements OAMProvider {

	private AuditNotificationProcessor notificationProcessor;
	
	@Override
	public void initialise() throws OAMProviderException {
		notificationProcessor = new AuditNotificationProcessor(  );
	}

	@Override
	public void shutdown() {
		notificationProcessor = null;
	}

	@Override
	public NotificationProcessor getNotificationProcessor() {
		return notificationProcessor;
	}

	
	

}
