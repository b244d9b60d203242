package com.talnetix.dom.oam;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class to manage notifications.
 */
public class NotificationUtility {

  /**
   * Send the specified Notification to all providers.
   * @param n the Notification to be broadcast.
   */
  public static void broadcast(Notification n) {
    // Iterates a copy of the provider list, so a provider added or removed during the broadcast
    // does not disturb this loop.
    List providerList = OAMProviderManager.getInstance().getProviders();
    Iterator itr = providerList.iterator();
    while (itr.hasNext()) {
      OAMProvider provider = (OAMProvider)itr.next();
            
      // A provider with no processor is skipped; SNMPAgentManager returns null while SNMP is
      // disabled.
      if (provider.getNotificationProcessor() != null) {
        provider.getNotificationProcessor().process(n);
      }
    }
  }

  /**
   * Broadcast the Notification with specified id
   * @param id identifies the Notification to be broadcast
   */
  public static void broadcast(int id) {
    // Valid ids run from 0 to records.length - 1; anything else is logged at debug level and
    // dropped without broadcasting.
    if (id < 0 || id >= NotificationDB.records.length) {
      
      logger.debug("Out-of-bounds Notification id: " + id);
      return;
    }
        
    Notification n = NotificationDB.records[id];
    broadcast(n);
  }

  /**
   * Category 1 logs at info, 2 at warn, 3 at error; any other category is not logged at all.
   */
  public static void log(Notification n) {

    // Log to the application log
    switch ( n.getCategory() ) {
      case 1:
        logger.info( n.toString() );
        break;
      case 2:
        logger.warn( n.toString() );
        break;
      case 3:
        logger.error( n.toString() );
        break;
    }
  }


  private static Logger logger =
    LoggerFactory.getLogger("com.talnetix.dom.oam");
}
