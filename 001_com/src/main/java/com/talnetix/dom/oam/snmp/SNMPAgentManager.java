/*
 * Runs the system SNMP daemon as an OAM provider: it reads the SNMP settings from the embedded
 * settings store, writes the daemon's configuration file from them, starts and stops the daemon
 * through the init service, and pushes or reads the system contact, name and location with snmpset
 * and snmpget. initialise and shutdown are paired; each registers or removes the settings
 * observer, and when SNMP is disabled both return after that step. While enabled, the trap
 * generator is the notification processor handed to broadcasts.
 */
package com.talnetix.dom.oam.snmp;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SNMPSystemSettings;
import com.talnetix.base.settings.SNMPTrapType;
import com.talnetix.base.settings.SNMPTraphost;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.dom.oam.NotificationProcessor;
import com.talnetix.dom.oam.OAMProvider;
import com.talnetix.dom.oam.OAMProviderException;
import com.talnetix.os.ProcessManager;
import com.talnetix.os.ProcessObject;
import com.talnetix.os.SimpleProcessParser;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeDelay;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * SNMP Agent Manager.
 *
 */

public class SNMPAgentManager implements OAMProvider{
  
  
	public SNMPAgentManager() {
		
		logger.info("SNMP Agent Manager starting.");
		// Settings are read once here; later store changes reach this object only through the
		// settings observer.
		snmpSettings = new SNMPSettings(EmbeddedDB.getInstance().getSnmpSettings());
		settingsObserver = new SettingsObserver();
		trapGenerator = new TrapGenerator();
		logger.info("SNMP Agent Manager ready.");
	}
	
	/**
	 * Starts the SNMP agent. The recently updated SNMP Settings must be retrieved
	 * from the database and set prior to calling this function.
	 * 
	 * @see com.talnetix.base.settings.db.EmbeddedDB
	 */
	public void initialise() throws OAMProviderException {
		
		// The observer is registered even when SNMP is disabled, so enabling SNMP in the store
		// later triggers snmpSettingsChanged and a start.
		EmbeddedDB.getInstance().addListener(settingsObserver);
		
		if (snmpSettings.isSnmpEnabled() == false) {
			return;
		}
		
		try {
			// The configuration file is written before the daemon starts so it reads the current
			// address, communities and trap sinks; a write failure ends initialise before the
			// agent starts.
			createAgentConfiguration();
		} catch(IOException e) {
			throw new OAMProviderException(e);
		}
		startAgent();
		
		// The trap generator targets the same address and port the daemon binds to; for port 161
		// this is "udp:", the address, then ":161".
		trapGenerator.setServiceAddress("udp:" + snmpSettings.getIpAddress() + ":" + snmpSettings.getPort());
		applySnmpSystemSettings();
		trapGenerator.start();
	}
	
	/**
	 * Stops the SNMP agent and stores the current SNMP settings
	 * in the database.
	 */
	public void shutdown() {
		
		EmbeddedDB.getInstance().removeListener(settingsObserver);

		if (snmpSettings.isSnmpEnabled() == false) {
			return;
		}
		
		// Order matters: the trap generator stops, the system values are read from the
		// still-running agent, then the agent is stopped and the settings, now holding those read
		// values, are saved.
		trapGenerator.shutdown();
		retrieveSnmpSystemSettings();
		stopAgent();
		EmbeddedDB.getInstance().setSnmpSettings(snmpSettings);
	}
	
	public NotificationProcessor getNotificationProcessor() {
		if (snmpSettings.isSnmpEnabled() == true) {
			return trapGenerator;
		} else {
			return null;
		}
	}
	
	private void startAgent() {
		try {
			SystemInfo.getInstance().initdService("snmpd", "start");
		} catch (SettingsUpdateException e) {
			logger.error("Failed to start the SNMP Agent - ", e);
		}

		// The two-second pause gives the daemon time to come up before the snmpset calls in
		// initialise; a start failure is only logged and the wait still happens.
		SafeDelay delay = new SafeDelay("SNMP Agent delay.");
		delay.delayFor(2000L);
	}
	
	private void stopAgent() {
		SafeDelay delay = new SafeDelay("SNMP Agent delay.");
		delay.delayFor(2000L);
		
		try {
			SystemInfo.getInstance().initdService("snmpd", "stop");
		} catch (SettingsUpdateException e) {
			
		}
	}

	/**
	 * Writes out config file upon start up and restart.
	 * 
	 */
	private void createAgentConfiguration()
	   throws IOException {

	  String snmpdConfFile = "/etc/snmp/snmpd.local.conf";

		// Build up updated options arguments
		StringBuffer configBuffer = new StringBuffer();
		// Every file declares the daemon as master and binds it to the configured address and
		// port; the lines below are added only when their settings are present.
		configBuffer.append("master yes\n");
		configBuffer.append("agentaddress udp:" + snmpSettings.getIpAddress() + ":" + snmpSettings.getPort() +"\n");

		// An empty read community leaves out the read-only community mapping and its v1 and v2c
		// group lines.
		if(snmpSettings.getReadCommunity().compareTo("") != 0){
		  
		  configBuffer.append("com2sec cfgReader default "
		                      + snmpSettings.getReadCommunity()+"\n");
		  configBuffer.append("group extReaderGrp v1 cfgReader\n");
		  configBuffer.append("group extReaderGrp v2c cfgReader\n");
		}
		
		if(snmpSettings.getReadWriteCommunity().compareTo("") != 0) {
		  configBuffer.append("com2sec cfgWriter default "
		                      + snmpSettings.getReadWriteCommunity()+"\n");
		  configBuffer.append("group extWriterGrp v1 cfgWriter\n");
		  configBuffer.append("group extWriterGrp v2c cfgWriter\n");
		}
		
		// traphost addition
		Iterator itr = snmpSettings.getSnmpTraphosts().iterator();
		while(itr.hasNext()){
		  SNMPTraphost trapHost = (SNMPTraphost) itr.next();
		  // Each traphost becomes one trapsink, trap2sink or informsink line by trap type; a host
		  // with any other type is left out of the file.
		  if(trapHost.getTrapType() == SNMPTrapType.V1TRAP.getType()){
		    configBuffer.append("trapsink " + trapHost.getListeningAddress()
		                        + " " + trapHost.getCommunity()+"\n");
		    
		  }else if(trapHost.getTrapType() == SNMPTrapType.V2TRAP.getType()){
		    configBuffer.append("trap2sink " + trapHost.getListeningAddress()
		                        + " " + trapHost.getCommunity()+"\n");
		    
		  }else if(trapHost.getTrapType() == SNMPTrapType.V2INFORM.getType()){
		    configBuffer.append("informsink " + trapHost.getListeningAddress()
		                        + " " + trapHost.getCommunity()+"\n");
		  }
		}
		
		FileWriter snmpdConfWriter = null;
		try{
			// Append is false, so each call replaces the whole file rather than adding to it.
			snmpdConfWriter =
			            new FileWriter("/etc/snmp/snmpd.local.conf", false);
		} catch(IOException e) {
			logger.error("Can not create /etc/snmp/snmpd.local.conf: "
			                   + e.getMessage());
			throw(e);
		}
		
		snmpdConfWriter.write(configBuffer.toString());
		snmpdConfWriter.close();
	}//createAgentConfiguration()
	
	private void applySnmpSystemSettings() {
	  
	  // Each of the three values gets its own snmpset call; a failure is logged at debug level and
	  // the remaining values are still tried.
	  SNMPSystemSettings sysSettings =
	    snmpSettings.getSnmpSystemSettings();
	  
	  String serviceAddress = new String("udp:" + snmpSettings.getIpAddress() + ":" + snmpSettings.getPort());
	  String userName = new String("trmaxman");
	  
	  String[] cmdLine = { "snmpset", "-v", "3", "-u", userName, serviceAddress, "system.sysContact.0", "s", sysSettings.getSysContact()};
	  
	  SimpleProcessParser parser = new SimpleProcessParser();
	  parser.setErrorString(new String("Error in packet."));
	  
	  ProcessObject processObject;
	  processObject = ProcessManager.executeProcess(cmdLine, parser);
	  if (processObject.getStatus() != 0){
	    logger.debug("Failed to set system.sysContact.0 to " + sysSettings.getSysContact());
	  }
	  
	  cmdLine = new String[] { "snmpset", "-v", "3", "-u", userName, serviceAddress, "system.sysName.0", "s", sysSettings.getSysName()};

	  processObject = ProcessManager.executeProcess(cmdLine, parser);
	  if (processObject.getStatus() != 0){
	    logger.debug("Failed to set system.sysName.0 to " + sysSettings.getSysName());
	  }
	  
	  cmdLine = new String[] { "snmpset", "-v", "3", "-u", userName, serviceAddress, "system.sysLocation.0", "s", sysSettings.getSysLocation()};

	  processObject = ProcessManager.executeProcess(cmdLine, parser);
	  if (processObject.getStatus() != 0){
	    logger.debug("Failed to set system.sysLocation.0 to " + sysSettings.getSysLocation());
	  }


	}
	
	/**
	 * Builds new system settings from three snmpget calls against the running agent, so it has to
	 * run before stopAgent; each value is the text SnmpgetParser takes from the reply.
	 */
	private void retrieveSnmpSystemSettings() {
	  SNMPSystemSettings sysSettings =  new SNMPSystemSettings();
	  String serviceAddress = new String("udp:" + snmpSettings.getIpAddress() + ":" + snmpSettings.getPort());
	  String userName = new String("trmaxman");
	  

	  String[] cmdLine = new String[] { "snmpget", "-v", "3", "-u", userName, serviceAddress, "system.sysContact.0"};
	  SnmpgetParser parser = new SnmpgetParser();
	  ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);
	  sysSettings.setSysContact(processObject.getOutput());
	  
	  cmdLine = new String[] { "snmpget", "-v", "3", "-u", userName, serviceAddress, "system.sysName.0"};
	  processObject = ProcessManager.executeProcess(cmdLine, parser);
	  sysSettings.setSysName(processObject.getOutput());

	  cmdLine = new String[] { "snmpget", "-v", "3", "-u", userName, serviceAddress, "system.sysLocation.0"};
	  processObject = ProcessManager.executeProcess(cmdLine, parser);
	  sysSettings.setSysLocation(processObject.getOutput());
	  
	  snmpSettings.setSnmpSystemSettings(sysSettings);

	}
	
  private class SettingsObserver extends SettingsAdaptor {

	  public void snmpSettingsChanged() {
		  logger.debug("Settings for SNMP Agent changed. Restarting the agent.");
		  
		  SNMPSettings newSnmpSettings = new SNMPSettings(EmbeddedDB.getInstance().getSnmpSettings());
		  
		  // initialise adds the observer again, so it is removed here to pair with that call.
		  EmbeddedDB.getInstance().removeListener(settingsObserver);
		  
		  // Uses the old settings' enabled flag: only an agent that was running is queried and
		  // stopped, and its system values replace those in the new settings before they are
		  // stored.
		  if (snmpSettings.isSnmpEnabled() == true) {
			  retrieveSnmpSystemSettings();
			  stopAgent();
			  newSnmpSettings.setSnmpSystemSettings(snmpSettings.getSnmpSystemSettings());
			  EmbeddedDB.getInstance().setSnmpSettings(newSnmpSettings);
		  }
		  
		  // From here on the field holds the new settings, so initialise starts the agent only if
		  // they enable SNMP.
		  snmpSettings = new SNMPSettings(newSnmpSettings);
		  
		  try {
		  initialise();
		  } catch(OAMProviderException e) {
			  logger.debug("", e);
		  }
	  }
  
  }
  
  private SNMPSettings snmpSettings;
  private SettingsObserver settingsObserver;
  private TrapGenerator trapGenerator;
  private static Logger logger =
    LoggerFactory.getLogger("com.talnetix.dom.oam.snmp");
}
