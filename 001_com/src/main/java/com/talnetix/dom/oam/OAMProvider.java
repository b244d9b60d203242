package com.talnetix.dom.oam;

/**
 * An OAM (operation, administration and maintenance) provider, e.g. the SNMP agent
 * or the audit feed. Notifications reach it through its NotificationProcessor.
 */
public interface OAMProvider {

  void initialise() throws OAMProviderException;

  void shutdown();

  /**
   * @return the processor for notifications, or null while the provider takes none.
   */
  NotificationProcessor getNotificationProcessor();
}
