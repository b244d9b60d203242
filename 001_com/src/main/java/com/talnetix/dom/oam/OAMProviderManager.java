/*
 * Keeps one lazily created manager that builds a fixed list of OAM providers, the SNMP agent
 * manager and the audit provider, and drives them as a group. Callers fetch it with getInstance,
 * start every provider in list order with initiliseProviders and stop them with shutdownProviders;
 * the two network hooks map onto these calls. getProviders returns a new list holding the same
 * providers, so callers such as notification broadcast iterate a list separate from the stored
 * one.
 */
package com.talnetix.dom.oam;

import com.talnetix.dom.audit.genv.AuditOAMProvider;
import com.talnetix.dom.oam.snmp.SNMPAgentManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OAM Provider Manager.
 *
 */
public class OAMProviderManager {

  /**
   * Constructor.
   */
  public OAMProviderManager() throws OAMProviderException {
    logger.info("OAM Provider Manager starting.");


    providerList = new LinkedList();


    providerList.add(new SNMPAgentManager());
    providerList.add(new AuditOAMProvider());

    logger.info("OAM Provider Manager is ready.");
  }

  /**
   * Returns an instance of the OAMProviderManager.
   */
  public static OAMProviderManager getInstance() {
    if (sInstance == null) {
      try {
        sInstance = new OAMProviderManager();
      } catch (OAMProviderException e) {
        logger.error("Unable to start a OAM Provider Manager", e);
        // Callers get null when construction fails, so the result must be checked before use.
        return null;
      }
    }
        
    return sInstance;
  }

  /**
   * Initialises all providers.
   */
  public void initiliseProviders() throws OAMProviderException {
    Iterator itr = providerList.iterator();
    while (itr.hasNext()) {
			
      OAMProvider provider = (OAMProvider)itr.next();
      // A provider that throws ends the loop, so providers after it in the list are not
      // initialised.
      provider.initialise();
    }
  }

  /**
   * Shutdown all the providers.
   */
  public void shutdownProviders() {
    Iterator itr = providerList.iterator();
    while (itr.hasNext()) {
			
      OAMProvider provider = (OAMProvider)itr.next();
      provider.shutdown();
    }
  }

  /**
   * Called when the network settings are about to change.
   */
  public void networkAboutToChange() {
    shutdownProviders();
  }

  /**
   * Called when network settings have changed.
   */
  public void networkChanged() {
    try {
      // A failure is logged rather than thrown, so this hook returns normally even when some
      // providers did not start.
      initiliseProviders();
    } catch (OAMProviderException e) {
      logger.error("Unable to initialise OAM providers", e);
    }
  }

  public List getProviders() {
    List currentProviders =
      new LinkedList(providerList);
     
    return currentProviders;
  }

  private List providerList;
  private static OAMProviderManager sInstance = null;

  private static Logger logger =
    LoggerFactory.getLogger("com.talnetix.dom.oam");
}
