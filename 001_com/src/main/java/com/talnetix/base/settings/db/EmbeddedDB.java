/*
 * Holds one in-memory copy of every settings category, reads each from the settings store when the
 * single instance is created, and writes a category back whenever it is replaced. Each category is
 * read through loadSettings under a fixed key. A null result or an IOException leaves a freshly
 * constructed default in its place. Each setter stores the new object, persists it with
 * writeSettings under the same key the loader reads, then calls notifyListeners with an ST_ code
 * so each registered SettingsListener gets the matching callback. Channel configuration is split
 * over three keys, with analog channels converted to and from AnalogPersistSettings.
 */
package com.talnetix.base.settings.db;

import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.AnalogPersistSettings;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.ReplicatorSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.TimeDateSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedDB extends SettingsDB {
	/**
	 * Codes handed to notifyListeners to pick the callback; they are only compared in its switch,
	 * so each must stay distinct, and ST_SIGNALLING_ID_MAP, ST_INTERNAL_DIAL_PLAN and
	 * ST_INET_SETTINGS have no case there, so passing them calls nothing.
	 */
	private static final int
		ST_MANUAL_ARCHIVE_SETTINGS		= 1,
		ST_AUTO_ARCHIVE_SETTINGS		= 2,
		ST_GENERAL_SETTINGS				= 3,
		ST_LINE_CONFIGURATION			= 4,
		ST_CHANNEL_CONFIGURATION		= 44,		
		ST_NETWORK_SETTINGS				= 5,
		ST_REMOTE_MANAGER_SETTINGS		= 55,
		ST_TIME_DATE_SETTINGS			= 6,
		ST_ROD_CONFIGURATION			= 7,
		ST_AGENT_CONFIGURATION			= 8,
		ST_LICENSE_SETTINGS				= 9,
		ST_SNIFFER_PROVIDER_SETTINGS	= 10,
		ST_ISDN_PROVIDER_SETTINGS		= 11,
		ST_SIGNALLING_ID_MAP			= 12,
		ST_INTERNAL_DIAL_PLAN			= 13,
		ST_INET_SETTINGS				= 14,
		ST_EXTENSION_CONFIGURATION		= 15,
		ST_CDR_SETTINGS					= 16,
		ST_SEARCH_ARCHIVE_SETTINGS		= 17,
		ST_SNMP_SETTINGS				= 18,
		ST_SESSION_SETTINGS				= 19,
		ST_RECENT_CALLS_SETTINGS		= 20,
		ST_RECORDING_SERVICE_SETTINGS	= 21,
		ST_REPLICATOR_SETTINGS			= 22;

	/**
	 * Static initializers run in textual order, and creating sInstance below runs the constructor,
	 * which logs while loading; this field must stay above sInstance or logger would still be null
	 * at that point.
	 */
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.settings");

	/**
	 * Current copy of each category; loadAllSettings fills every field here, the matching setter
	 * replaces it, and the getters hand out these same references.
	 */
	private GeneralSettings          generalSettings;
	private ChannelConfiguration     channelConfiguration;
	private RemoteManagerSettings    remoteManagerSettings;
	private TimeDateSettings         timeDateSettings;
	private ManualArchiveSettings    manualArchiveSettings;
	private AutoArchiveSettings      autoArchiveSettings;
	private SearchArchiveSettings	 searchArchiveSettings;
	private AgentConfiguration       agentConfiguration;
	private LicenseSettings          licenseSettings;
	private SnifferProviderSettings  snifferProviderSettings;
	private ISDNProviderSettings     isdnProviderSettings;
	private SignallingIDMap          signallingIDMap;
	private InternalDialPlan         internalDialPlan;
	private ExtensionConfiguration   extensionConfiguration;
	/**
	 * Held as SMDRCollectorSettings but stored under the key "CDRSettings" and announced with
	 * ST_CDR_SETTINGS, so those three names belong together.
	 */
	private SMDRCollectorSettings    cdrSettings;
	private SNMPSettings			 snmpSettings;
	private SessionSettings			 sessionSettings;
	private RecentCallsSettings		 recentCallsSettings;
	private RecordingServiceProviderSettings recordingServiceProviderSettings;
	private ReplicatorSettings		replicatorSettings;

	/**
	 * Built during class initialization, so the first use of the class reads every category from
	 * the store before getInstance can return.
	 */
	private static EmbeddedDB   sInstance = new EmbeddedDB();

	/**
	 * The JVM runs class initialization once, so every call returns the same object that was
	 * created and loaded up front.
	 */
	public static synchronized EmbeddedDB getInstance() {
		return  sInstance;
	}

	/**
	 * The contains check keeps each listener registered at most once (by equals), so one change
	 * produces one callback per listener.
	 */
	public void addListener( SettingsListener aListener ) {
		if( !listeners.contains(aListener) )
			listeners.add(aListener);
	}

	/**
	 * Because addListener never stores duplicates, removing the first match removes the listener
	 * completely; a listener that is not registered is ignored.
	 */
	public void removeListener( SettingsListener aListener ) {
		if( listeners.contains(aListener) )
			listeners.remove(aListener);
	}

	/**
	 * Each category sits in its own try block, so a failed read of one key does not stop the
	 * others. Only IOException is caught, so any other exception leaves the remaining fields as
	 * they were. Calling this again replaces every held object but notifies no listener, and
	 * references taken earlier from getters keep pointing at the old objects.
	 */
	public void loadAllSettings() {
		try {

			// loadSettings returns a plain object that is cast to the category type; a stored
			// value of another type fails the cast with ClassCastException rather than falling
			// back to a default.
			generalSettings = (GeneralSettings)loadSettings("GeneralSettings",
					GeneralSettings.class);

			// A null result and an IOException both end in a default object, but null is logged at
			// error level while the exception path logs at debug level.
			if(generalSettings == null) {
				generalSettings = new GeneralSettings();
				logger.error("Bad settings file!? Using default GeneralSettings..." +
						"\n"+generalSettings);
			}
			else
				logger.debug("Loaded GeneralSettings..." +
						"\n"+generalSettings);
		}
		catch(IOException e) {
			// The default replaces any value held from an earlier load, so a failed reread resets
			// this category instead of keeping the previous one.
			generalSettings = new GeneralSettings();
			logger.debug( e.toString() +
					": Using default GeneralSettings..." +
					"\n"+generalSettings);
		}

		try {

			// The key differs from the class name; setCDRSettings writes the same "CDRSettings"
			// key, so both must change together.
			cdrSettings = (SMDRCollectorSettings)loadSettings("CDRSettings", 
					SMDRCollectorSettings.class);

			if(cdrSettings == null) {
				cdrSettings = new SMDRCollectorSettings();
				logger.error("Bad settings file!? Using default SMDRCollectorSettings..." +
						"\n"+cdrSettings);
			}
			else 
				logger.debug("Loaded SMDRCollectorSettings..." +
						"\n"+cdrSettings);
		}
		catch(IOException e) {
			cdrSettings = new SMDRCollectorSettings();
			logger.debug( e.toString() +
					": Using default CDRSettings..." +
					"\n"+cdrSettings);
		}
		
		try {

			remoteManagerSettings = (RemoteManagerSettings)loadSettings("RemoteManagerSettings",
					RemoteManagerSettings.class);

			if(remoteManagerSettings == null) {
				remoteManagerSettings = new RemoteManagerSettings();
				logger.error("Bad settings file!? Using default RemoteManagerSettings..." +
						"\n"+remoteManagerSettings);
			}
			else
				logger.debug("Loaded RemoteManagerSettings..." +
						"\n"+remoteManagerSettings);
		}
		catch(IOException e) {
			remoteManagerSettings = new RemoteManagerSettings();
			logger.debug( e.toString() +
					": Using default RemoteManagerSettings..." +
					"\n"+remoteManagerSettings);
		}

		try {
			// The configuration is created before loading and filled piece by piece; an
			// IOException from any of the three reads jumps to the catch, which throws the partly
			// filled object away for a fresh default, so analog, ISDN and VOIP parts load together
			// or not at all.
			channelConfiguration = new ChannelConfiguration();

			// Analog channels are stored as AnalogPersistSettings, the form
			// setChannelConfiguration writes, and converted back here.
			AnalogPersistSettings []pList =
			(AnalogPersistSettings [])loadSettings(
					"AnalogChannelConfiguration", AnalogPersistSettings[].class);
			
			ArrayList<AnalogChannelSettings> analogList = new ArrayList<AnalogChannelSettings>();
			
			// Only IOException is caught here, so a null array from loadSettings is raised as one
			// and turned into a default configuration.
			if(pList == null)
				throw new IOException("Bad settings file!? AnalogChannelConfiguration");
			// Conversion keeps the stored order: an array of three entries becomes a list of three
			// AnalogChannelSettings, entry i at position i. A null array element would throw
			// NullPointerException, which this catch does not handle.
			for(int i = 0; i < pList.length; i++) {
				analogList.add(pList[i].toAnalogSettings());
			}
			
			channelConfiguration.setAnalogChannelSettings(analogList);
			// ISDN and VOIP lists are read as raw List and passed on without a null check, unlike
			// the analog array.
			channelConfiguration.setIsdnChannelSettings(
					(List)loadSettings(
							"ISDNChannelConfiguration", List.class));
			channelConfiguration.setVoipChannelSettings(
					(List)loadSettings(
							"VOIPChannelConfiguration", List.class));

			logger.debug("Loaded ChannelConfiguration..." +
					"\n"+channelConfiguration);
		}
		catch(IOException e) {
			channelConfiguration = new ChannelConfiguration();
			logger.debug( e.toString() +
					": Using default ChannelConfiguration..." +
					"\n"+channelConfiguration);
		}

		try {
			// Same pattern as above: null gives a logged default, IOException gives a default with
			// the exception text.
			timeDateSettings = (TimeDateSettings)loadSettings("TimeDateSettings",
					TimeDateSettings.class);
			if(timeDateSettings == null) {
				timeDateSettings = new TimeDateSettings();
				logger.error("Bad settings file!? Using default TimeDateSettings..." +
						"\n"+timeDateSettings);
			}
			else
				logger.debug("Loaded TimeDateSettings..." +
						"\n"+timeDateSettings);
		}
		catch(IOException e) {
			timeDateSettings = new TimeDateSettings();
			logger.debug( e.toString() +
					": Using default TimeDateSettings..." +
					"\n"+timeDateSettings);
		}

		try {
			manualArchiveSettings = (ManualArchiveSettings)loadSettings(
					"ManualArchiveSettings", ManualArchiveSettings.class);
			if(manualArchiveSettings == null) {
				manualArchiveSettings = new ManualArchiveSettings();
				logger.error("Bad settings file!? Using default ManualArchiveSettings..." +
						"\n"+manualArchiveSettings);
			}
			else
				logger.debug("Loaded ManualArchiveSettings..." +
						"\n"+manualArchiveSettings);
		}
		catch(IOException e) {
			manualArchiveSettings = new ManualArchiveSettings();
			logger.debug( e.toString() +
					": Using default ManualArchiveSettings..." +
					"\n"+manualArchiveSettings);
		}

		try {
			autoArchiveSettings = (AutoArchiveSettings)loadSettings(
					"AutoArchiveSettings", AutoArchiveSettings.class);
			if(autoArchiveSettings == null) {
				autoArchiveSettings = new AutoArchiveSettings();
				logger.error("Bad settings file!? Using default AutoArchiveSettings..." +
						"\n"+autoArchiveSettings);
			}
			else 
				logger.debug("Loaded AutoArchiveSettings..." +
						"\n"+autoArchiveSettings);
		}
		catch(IOException e) {
			autoArchiveSettings = new AutoArchiveSettings();
			logger.debug( e.toString() +
					": Using default AutoArchiveSettings..." +
					"\n"+autoArchiveSettings);
		}

		try {
			searchArchiveSettings = (SearchArchiveSettings)loadSettings(
					"SearchArchiveSettings", SearchArchiveSettings.class);
			if(searchArchiveSettings == null) {
				searchArchiveSettings = new SearchArchiveSettings();
				logger.error("Bad settings file!? Using default SearchArchiveSettings..." +
						"\n"+searchArchiveSettings);
			}
			else 
				logger.debug("Loaded SearchArchiveSettings..." +
						"\n"+searchArchiveSettings);
		}
		catch(IOException e) {
			searchArchiveSettings = new SearchArchiveSettings();
			logger.debug( e.toString() +
					": Using default SearchArchiveSettings..." +
					"\n"+searchArchiveSettings);
		}

		try {
			// Read before the license settings; the order of blocks matters only for log order
			// since no block reads another field.
			agentConfiguration = (AgentConfiguration)loadSettings(
					"AgentConfiguration", AgentConfiguration.class);
			if(agentConfiguration == null) {
				agentConfiguration = new AgentConfiguration();
				logger.error("Bad settings file!? Using default AgentConfiguration..." +
						"\n"+agentConfiguration);
			}
			else 
				logger.debug("Loaded AgentConfiguration..." +
						"\n"+agentConfiguration);
		}
		catch(IOException e) {
			agentConfiguration = new AgentConfiguration();
			logger.debug( e.toString() +
					": Using default AgentConfiguration..." +
					"\n"+agentConfiguration);
		}

		try {
			licenseSettings = (LicenseSettings)loadSettings(
					"LicenseSettings", LicenseSettings.class);
			if(licenseSettings == null) {
				licenseSettings = new LicenseSettings();
				logger.error("Bad settings file!? Using default LicenseSettings..." +
						"\n"+licenseSettings);
			}
			else 
				logger.debug("Loaded LicenseSettings..." +
						"\n"+licenseSettings);
		}
		catch(IOException e) {
			licenseSettings = new LicenseSettings();
			logger.debug( e.toString() +
					": Using default LicenseSettings..." +
					"\n"+licenseSettings);
		}

		try {
			snifferProviderSettings = (SnifferProviderSettings)loadSettings(
					"SnifferProviderSettings", SnifferProviderSettings.class);
			if(snifferProviderSettings == null) {
				snifferProviderSettings = new SnifferProviderSettings();
				logger.error(
						"Bad settings file!? Using default SnifferProviderSettings..." +
						"\n"+snifferProviderSettings);
			}
			else 
				logger.debug(
						"Loaded SnifferProviderSettings..." +
						"\n"+snifferProviderSettings);
		}
		catch(IOException e) {
			snifferProviderSettings = new SnifferProviderSettings();
			logger.debug( e.toString() +
					": Using default SnifferProviderSettings..." +
					"\n"+snifferProviderSettings);
		}

		try {
			isdnProviderSettings = (ISDNProviderSettings)loadSettings(
					"ISDNProviderSettings", ISDNProviderSettings.class);
			if(isdnProviderSettings == null) {
				isdnProviderSettings = new ISDNProviderSettings();
				logger.error(
						"Bad settings file!? Using default ISDNProviderSettings..." +
						"\n"+isdnProviderSettings);
			}
			else 
				logger.debug(
						"Loaded ISDNProviderSettings..." +
						"\n"+isdnProviderSettings);
		}
		catch(IOException e) {
			isdnProviderSettings = new ISDNProviderSettings();
			logger.debug( e.toString() +
					": Using default ISDNProviderSettings..." +
					"\n"+isdnProviderSettings);
		}
		
		try {
			signallingIDMap = (SignallingIDMap)loadSettings(
					"SignallingIDMap", SignallingIDMap.class);
			if(signallingIDMap == null) {
				signallingIDMap = new SignallingIDMap();
				logger.error(
						"Bad settings file!? Using default SignallingIDMap..." +
						"\n"+signallingIDMap);
			}
			else 
				logger.debug(
						"Loaded SignallingIDMap..." +
						"\n"+signallingIDMap);
		}
		catch(IOException e) {
			signallingIDMap = new SignallingIDMap();
			logger.debug( e.toString() +
					": Using default SignallingIDMap..." +
					"\n"+signallingIDMap);
		}
		
		try {
			internalDialPlan = (InternalDialPlan)loadSettings(
					"InternalDialPlan", InternalDialPlan.class);
			if(internalDialPlan == null) {
				internalDialPlan = new InternalDialPlan();
				logger.error(
						"Bad settings file!? Using default InternalDialPlan..." +
						"\n"+internalDialPlan);
			}
			else 
				logger.debug(
						"Loaded InternalDialPlan..." +
						"\n"+internalDialPlan);
		}
		catch(IOException e) {
			internalDialPlan = new InternalDialPlan();
			logger.debug( e.toString() +
					": Using default InternalDialPlan..." +
					"\n"+internalDialPlan);
		}
		
		try {
			extensionConfiguration = (ExtensionConfiguration)loadSettings(
					"ExtensionConfiguration", ExtensionConfiguration.class);
			if(extensionConfiguration == null) {
				extensionConfiguration = new ExtensionConfiguration();
				logger.error(
						"Bad settings file!? Using default ExtensionConfiguration..." +
						"\n"+extensionConfiguration);
			}
			else 
				logger.debug(
						"Loaded ExtensionConfiguration..." +
						"\n"+extensionConfiguration);
		}
		catch(IOException e) {
			extensionConfiguration = new ExtensionConfiguration();
			logger.debug( e.toString() +
					": Using default ExtensionConfiguration..." +
					"\n"+extensionConfiguration);
		}
		
		try {
			snmpSettings = (SNMPSettings)loadSettings(
					"SNMPSettings", SNMPSettings.class);
			if(snmpSettings == null) {
				snmpSettings = new SNMPSettings();
				logger.error(
						"Bad settings file!? Using default SNMPSettings..." +
						"\n"+snmpSettings);
			}
			else 
				logger.debug(
						"Loaded SNMPSettings..." +
						"\n"+snmpSettings);
		}
		catch(IOException e) {
			snmpSettings = new SNMPSettings();
			logger.debug( e.toString() +
					": Using default SNMPSettings..." +
					"\n"+snmpSettings);
		}
		
		try {
			sessionSettings = (SessionSettings)loadSettings(
					"SessionSettings", SessionSettings.class);
			if(sessionSettings == null) {
				sessionSettings = new SessionSettings();
				logger.error(
						"Bad settings file!? Using default SessionSettings..." +
						"\n"+sessionSettings);
			}
			else 
				logger.debug(
						"Loaded SessionSettings..." +
						"\n"+sessionSettings);
		}
		catch(IOException e) {
			sessionSettings = new SessionSettings();
			logger.debug( e.toString() +
					": Using default SessionSettings..." +
					"\n"+sessionSettings);
		}
		
		try {
			recentCallsSettings = (RecentCallsSettings)loadSettings(
					"RecentCallsSettings", RecentCallsSettings.class);
			if(recentCallsSettings == null) {
				recentCallsSettings = new RecentCallsSettings();
				logger.error(
						"Bad settings file!? Using default RecentCallsSettings..." +
						"\n"+recentCallsSettings);
			}
			else 
				logger.debug(
						"Loaded RecentCallsSettings..." +
						"\n"+recentCallsSettings);
		}
		catch(IOException e) {
			recentCallsSettings = new RecentCallsSettings();
			logger.debug( e.toString() +
					": Using default RecentCallsSettings..." +
					"\n"+recentCallsSettings);
		}
		
		try {
			recordingServiceProviderSettings = (RecordingServiceProviderSettings)loadSettings(
					"RecordingServiceProviderSettings", RecordingServiceProviderSettings.class);
			if(recordingServiceProviderSettings == null) {
				recordingServiceProviderSettings = new RecordingServiceProviderSettings();
				logger.error(
						"Bad settings file!? Using default RecordingServiceProviderSettings..." +
						"\n"+recordingServiceProviderSettings);
			}
			else 
				logger.debug(
						"Loaded RecordingServiceProviderSettings..." +
						"\n"+recordingServiceProviderSettings);
		}
		catch(IOException e) {
			recordingServiceProviderSettings = new RecordingServiceProviderSettings();
			logger.debug( e.toString() +
					": Using default RecordingServiceProviderSettings..." +
					"\n"+recordingServiceProviderSettings);
		}
		
		try {
			replicatorSettings = (ReplicatorSettings)loadSettings(
					"ReplicatorSettings", ReplicatorSettings.class);
			if(replicatorSettings == null) {
				replicatorSettings = new ReplicatorSettings();
				logger.error(
						"Bad settings file!? Using default ReplicatorSettings..." +
						"\n"+replicatorSettings);
			}
			else 
				logger.debug(
						"Loaded ReplicatorSettings..." +
						"\n"+replicatorSettings);
		}
		catch(IOException e) {
			replicatorSettings = new ReplicatorSettings();
			logger.debug( e.toString() +
					": Using default ReplicatorSettings..." +
					"\n"+replicatorSettings);
		}
	}

	/**
	 * Private so sInstance is the only instance; settings load here before anyone can register a
	 * listener, so the initial load produces no callbacks.
	 */
	private EmbeddedDB() {
		loadAllSettings();
	}

	/**
	 * Iterates over a copy, so a listener may add or remove listeners from inside its callback
	 * without disturbing this pass or tripping the fail-fast Vector iterator; a listener added
	 * during the pass is called from the next notification on. Callbacks run synchronously on the
	 * caller's thread, and an exception from one stops the rest and leaves the setter after its
	 * write has already happened.
	 */
	private void notifyListeners(int settingChanged) {
		Vector<SettingsListener> currentListeners
		= new Vector<SettingsListener>(listeners);

		Iterator<SettingsListener> iter = currentListeners.iterator();

		while(iter.hasNext()) {
			SettingsListener listener = iter.next();

			// Evaluated per listener, so every listener gets the same callback; a code with no
			// case leaves every listener untouched.
			switch(settingChanged) {
			case ST_MANUAL_ARCHIVE_SETTINGS:
				listener.manualArchiveSettingsChanged();
				break;

			case ST_AUTO_ARCHIVE_SETTINGS:
				listener.autoArchiveSettingsChanged();
				break;

			case ST_GENERAL_SETTINGS:
				listener.generalSettingsChanged();
				break;

			case ST_LINE_CONFIGURATION:
				listener.lineConfigurationChanged();
				break;

			case ST_CHANNEL_CONFIGURATION:
				listener.channelConfigurationChanged();
				break;

			case ST_NETWORK_SETTINGS:
				listener.networkSettingsChanged();
				break;

			case ST_REMOTE_MANAGER_SETTINGS:
				listener.remoteManagerSettingsChanged();
				break;

			case ST_TIME_DATE_SETTINGS:
				listener.timeDateSettingsChanged();
				break;

			case ST_ROD_CONFIGURATION:
				listener.rodConfigurationChanged();
				break;

			// For example, setAgentConfiguration makes each listener run agentConfigurationChanged
			// and then licenseSettingsChanged; adding a break here would end the license callback
			// for agent changes.
			case ST_AGENT_CONFIGURATION:
				listener.agentConfigurationChanged();
				// agent changes also notify license listeners

			case ST_LICENSE_SETTINGS:
				listener.licenseSettingsChanged();
				break;

			case ST_SNIFFER_PROVIDER_SETTINGS:
				listener.snifferProviderSettingsChanged();
				break;

			case ST_ISDN_PROVIDER_SETTINGS:
				listener.isdnProviderSettingsChanged();
				break;

			case ST_EXTENSION_CONFIGURATION:
				listener.extensionConfigurationChanged();
				break;

			case ST_CDR_SETTINGS:
				listener.cdrSettingsChanged();
				break;

			case ST_SEARCH_ARCHIVE_SETTINGS:
				listener.searchArchiveSettingsChanged();
				break;
				
			case ST_SNMP_SETTINGS:
				listener.snmpSettingsChanged();
				break;
			
			case ST_SESSION_SETTINGS:
				listener.sessionSettingsChanged();
				break;
				
			case ST_RECENT_CALLS_SETTINGS:
				listener.recentCallsSettingsChanged();
				break;
				
			case ST_RECORDING_SERVICE_SETTINGS:
				listener.recordingServiceProviderSettingsChanged();
				break;
				
			case ST_REPLICATOR_SETTINGS:
				listener.replicatorSettingsChanged();
				break;
			}

		}
	}

	/**
	 * Getters return the held reference itself, so changing the returned object changes what every
	 * caller sees but writes nothing and notifies no one; pass it back through the setter to
	 * persist and announce it.
	 */
	public GeneralSettings getGeneralSettings() {
		return generalSettings;
	}

	public ChannelConfiguration getChannelConfiguration() {
		return channelConfiguration;
	}

	public AgentConfiguration getAgentConfiguration() {
		return agentConfiguration;
	}

	public RemoteManagerSettings getRemoteManagerSettings() {
		return remoteManagerSettings;
	}

	/**
	 * Gets the time date settings.
	 *
	 * @return TimeDateSettings
	 */
	public TimeDateSettings getTimeDateSettings() {
		return timeDateSettings;
	}

	/**
	 * Sets the general settings.
	 *
	 * @param generalSettings The general settings to set
	 */
	public void setGeneralSettings(GeneralSettings generalSettings) {
		// Every setter follows this order: store the field, log, write, notify. Because the field
		// is set before notifyListeners, a listener that calls the getter inside its callback
		// already sees the new value.
		this.generalSettings = generalSettings;
		logger.info("Updating General Settings"+generalSettings);
		// The key must match the one loadAllSettings reads, or the saved value would not be found
		// at the next start.
		writeSettings("GeneralSettings", generalSettings);
		notifyListeners(ST_GENERAL_SETTINGS);
	}

	public void setChannelConfiguration(ChannelConfiguration channelConfiguration) {
		// The new configuration and its analog list are dereferenced below, so neither may be
		// null.
		this.channelConfiguration = channelConfiguration;
		logger.info("Updating Channel Configuration"+channelConfiguration);
		
		List<AnalogChannelSettings> analogList = this.channelConfiguration.getAnalogChannelSettings();
		// The array is sized to the list: with two analog channels it has length 2, i takes 0 and
		// 1, and ends at 2, equal to the length.
		AnalogPersistSettings[] analogPList = new AnalogPersistSettings[analogList.size()];
		
		int i = 0;
		Iterator<AnalogChannelSettings> iter = analogList.iterator();
		while(iter.hasNext()) {
			AnalogPersistSettings pSettings = 
				new AnalogPersistSettings(iter.next());
			analogPList[i++] = pSettings;
		}
		
		// Three separate keys, matching the three reads in loadAllSettings; the analog part is
		// written in its persisted form.
		writeSettings("AnalogChannelConfiguration", analogPList);
		writeSettings("ISDNChannelConfiguration", channelConfiguration.getIsdnChannelSettings());
		writeSettings("VOIPChannelConfiguration", channelConfiguration.getVoipChannelSettings());
		
		// One callback after all three writes, so listeners see the analog, ISDN and VOIP parts
		// already saved together.
		notifyListeners(ST_CHANNEL_CONFIGURATION);
	}

	public void setAgentConfiguration(AgentConfiguration agentConfiguration) {
		this.agentConfiguration = agentConfiguration;
		logger.info("Updating Agent Configuration"+agentConfiguration);
		writeSettings("AgentConfiguration", agentConfiguration);
		// ST_AGENT_CONFIGURATION falls through in notifyListeners, so listeners get both the agent
		// and the license callbacks.
		notifyListeners(ST_AGENT_CONFIGURATION);
	}

	public void setRemoteManagerSettings(RemoteManagerSettings remoteManagerSettings) {
		this.remoteManagerSettings = remoteManagerSettings;
		logger.info("Updating Remote Manager Settings "+remoteManagerSettings);
		writeSettings("RemoteManagerSettings", remoteManagerSettings);
		notifyListeners(ST_REMOTE_MANAGER_SETTINGS);
	}

	/**
	 * Sets the time date settings.
	 *
	 * @param timeDateSettings The time date settings to set
	 */
	public void setTimeDateSettings(TimeDateSettings timeDateSettings) {
		this.timeDateSettings = timeDateSettings;
		logger.info("Updating Time & Date Settings "+timeDateSettings);
		writeSettings("TimeDateSettings", timeDateSettings);
		notifyListeners(ST_TIME_DATE_SETTINGS);
	}

	/**
	 * Returns the manualArchiveSettings.
	 * @return ManualArchiveSettings
	 */
	public ManualArchiveSettings getManualArchiveSettings() {
		return manualArchiveSettings;
	}

	/**
	 * Sets the manualArchiveSettings.
	 * @param manualArchiveSettings The manualArchiveSettings to set
	 */
	public void setManualArchiveSettings(ManualArchiveSettings manualArchiveSettings) {
		this.manualArchiveSettings = manualArchiveSettings;
		logger.info("Updating Manual Archive Settings "+manualArchiveSettings);
		writeSettings("ManualArchiveSettings", manualArchiveSettings);
		notifyListeners(ST_MANUAL_ARCHIVE_SETTINGS);
	}

	/**
	 * Returns the autoArchiveSettings.
	 * @return AutoArchiveSettings
	 */
	public AutoArchiveSettings getAutoArchiveSettings() {
		return autoArchiveSettings;
	}

	/**
	 * Returns the object stored under "CDRSettings".
	 */
	public SMDRCollectorSettings getCDRSettings() {
		return cdrSettings;
	}

	public void setCDRSettings(SMDRCollectorSettings cdrSettings) {
		this.cdrSettings = cdrSettings;
		logger.info("Updating CDR settings "+cdrSettings);
		// Same key as the CDR block in loadAllSettings.
		writeSettings("CDRSettings", cdrSettings);
		notifyListeners(ST_CDR_SETTINGS);
	}

	/**
	 * Sets the autoArchiveSettings.
	 * @param autoArchiveSettings The autoArchiveSettings to set
	 */
	public void setAutoArchiveSettings(AutoArchiveSettings autoArchiveSettings) {
		this.autoArchiveSettings = autoArchiveSettings;
		logger.info("Updating Auto Archive Settings "+autoArchiveSettings);
		writeSettings("AutoArchiveSettings", autoArchiveSettings);
		notifyListeners(ST_AUTO_ARCHIVE_SETTINGS);
	}

	public LicenseSettings getLicenseSettings() {
		return licenseSettings;
	}

	public void setLicenseSettings(LicenseSettings licenseSettings) {
		this.licenseSettings = licenseSettings;
		logger.info("Updating LicenseSettings "+ licenseSettings);
		writeSettings("LicenseSettings", licenseSettings);
		// Listeners also receive licenseSettingsChanged after agent changes, so a license callback
		// does not by itself mean this setter ran.
		notifyListeners(ST_LICENSE_SETTINGS);
	}

	public SnifferProviderSettings getSnifferProviderSettings() {
		return snifferProviderSettings;
	}

	public void setSnifferProviderSettings(
			SnifferProviderSettings providerSettings) {
		snifferProviderSettings = providerSettings;
		logger.info("Updating SnifferProviderSettings "+ snifferProviderSettings);
		// Writes and logs the field after it is replaced, which is the same object as the
		// parameter.
		writeSettings("SnifferProviderSettings", snifferProviderSettings);
		notifyListeners(ST_SNIFFER_PROVIDER_SETTINGS);
	}

	public ISDNProviderSettings getISDNProviderSettings() {
		return isdnProviderSettings;
	}

	public void setISDNProviderSettings(
			ISDNProviderSettings providerSettings) {
		isdnProviderSettings = providerSettings;
		logger.info("Updating ISDNProviderSettings "+ isdnProviderSettings);
		writeSettings("ISDNProviderSettings", isdnProviderSettings);
		// Written under "ISDNProviderSettings", separate from the ISDN channel list kept inside
		// the channel configuration.
		notifyListeners(ST_ISDN_PROVIDER_SETTINGS);
	}

	public InternalDialPlan getInternalDialPlan() {
		return internalDialPlan;
	}

	public void setInternalDialPlan(
			InternalDialPlan internalDialPlan) {
		this.internalDialPlan = internalDialPlan;
		logger.info("Updating InternalDialPlan "+ internalDialPlan);
		writeSettings("InternalDialPlan", internalDialPlan);
		// ST_INTERNAL_DIAL_PLAN has no case in notifyListeners, so the plan is saved but no
		// listener callback runs.
		notifyListeners(ST_INTERNAL_DIAL_PLAN);
	}

	public SignallingIDMap getSignallingIDMap() {
		return signallingIDMap;
	}

	public void setSignallingIDMap(
			SignallingIDMap signallingIDMap) {
		this.signallingIDMap = signallingIDMap;
		logger.info("Updating SignallingIDMap "+ signallingIDMap);
		writeSettings("SignallingIDMap", signallingIDMap);
		// ST_SIGNALLING_ID_MAP likewise matches no case, so this change is saved without any
		// callback.
		notifyListeners(ST_SIGNALLING_ID_MAP);
	}

	public ExtensionConfiguration getExtensionConfiguration() {
		return extensionConfiguration;
	}

	public void setExtensionConfiguration(
			ExtensionConfiguration extensionConfiguration) {
		this.extensionConfiguration = extensionConfiguration;
		logger.info("Updating ExtensionConfiguration "+ extensionConfiguration);
		writeSettings("ExtensionConfiguration", extensionConfiguration);
		notifyListeners(ST_EXTENSION_CONFIGURATION);
	}

	public void setSearchArchiveSettings(SearchArchiveSettings searchArchiveSettings) {
		this.searchArchiveSettings = searchArchiveSettings;
		logger.info("Updating Search Archive Settings "+searchArchiveSettings);
		// Same key as the search archive block in loadAllSettings.
		writeSettings("SearchArchiveSettings", searchArchiveSettings);
		notifyListeners(ST_SEARCH_ARCHIVE_SETTINGS);
	}

	public SearchArchiveSettings getSearchArchiveSettings() {
		return searchArchiveSettings;
	}

	public void setSnmpSettings(SNMPSettings snmpSettings) {
		this.snmpSettings = snmpSettings;
		logger.info("Updating SNMP Settings "+ snmpSettings);
		// Same key as the SNMP block in loadAllSettings.
		writeSettings("SNMPSettings", snmpSettings);
		notifyListeners(ST_SNMP_SETTINGS);
	}

	public SNMPSettings getSnmpSettings() {
		return snmpSettings;
	}

	public void setSessionSettings(SessionSettings sessionSettings) {
		this.sessionSettings = sessionSettings;
		logger.info("Updating Session Settings "+ sessionSettings);
		// Same key as the session block in loadAllSettings.
		writeSettings("SessionSettings", sessionSettings);
		notifyListeners(ST_SESSION_SETTINGS);
	}

	public SessionSettings getSessionSettings() {
		return sessionSettings;
	}

	public void setRecentCallsSettings(RecentCallsSettings recentCallsSettings) {
		this.recentCallsSettings = recentCallsSettings;
		logger.info("Updating Recent Calls Settings "+ recentCallsSettings);
		// Same key as the recent calls block in loadAllSettings.
		writeSettings("RecentCallsSettings", recentCallsSettings);
		notifyListeners(ST_RECENT_CALLS_SETTINGS);
	}

	public RecentCallsSettings getRecentCallsSettings() {
		return recentCallsSettings;
	}

	public void setRecordingServiceProviderSettings(RecordingServiceProviderSettings recordingServiceProviderSettings) {
		this.recordingServiceProviderSettings = recordingServiceProviderSettings;
		logger.info("Updating Recording Service Settings "+ recordingServiceProviderSettings);
		// Same key as the recording service block in loadAllSettings.
		writeSettings("RecordingServiceProviderSettings", recordingServiceProviderSettings);
		notifyListeners(ST_RECORDING_SERVICE_SETTINGS);
	}

	public RecordingServiceProviderSettings getRecordingServiceProviderSettings() {
		return recordingServiceProviderSettings;
	}

	public void setReplicatorSettings(ReplicatorSettings replicatorSettings) {
		this.replicatorSettings = replicatorSettings;
		logger.info("Updating Replicator Settings "+ replicatorSettings);
		// Same key as the replicator block in loadAllSettings.
		writeSettings("ReplicatorSettings", replicatorSettings);
		notifyListeners(ST_REPLICATOR_SETTINGS);
	}

	public ReplicatorSettings getReplicatorSettings() {
		return replicatorSettings;
	}


	/**
	 * Each setter writes and notifies as it goes, starting with the channel configuration. A
	 * listener therefore sees many callbacks in sequence, licenseSettingsChanged twice (once
	 * through setAgentConfiguration, once through setLicenseSettings), and none for the signalling
	 * map or dial plan. If one setter throws, the categories before it are already reset and saved
	 * while the later ones keep their old values.
	 */
	public void resetToFactoryDefault() {
		//Initialize default values
		setChannelConfiguration(new ChannelConfiguration());
		setGeneralSettings(new GeneralSettings());
		setRemoteManagerSettings(new RemoteManagerSettings());
		setTimeDateSettings(new TimeDateSettings());
		setManualArchiveSettings(new ManualArchiveSettings());
		setAutoArchiveSettings(new AutoArchiveSettings());
		setSearchArchiveSettings(new SearchArchiveSettings());
		setAgentConfiguration(new AgentConfiguration());
		setLicenseSettings(new LicenseSettings());
		setSnifferProviderSettings(new SnifferProviderSettings());
		setISDNProviderSettings(new ISDNProviderSettings());
		setSignallingIDMap(new SignallingIDMap());
		setInternalDialPlan(new InternalDialPlan());
		setExtensionConfiguration(new ExtensionConfiguration());
		setCDRSettings(new SMDRCollectorSettings());
		setSnmpSettings(new SNMPSettings());
		setSessionSettings(new SessionSettings());
		setRecentCallsSettings(new RecentCallsSettings());
		setRecordingServiceProviderSettings(new RecordingServiceProviderSettings());
		setReplicatorSettings(new ReplicatorSettings());
	}

	/**
	 * Instance field initializers run before the constructor body no matter where they are
	 * declared, so this list already exists while loadAllSettings runs; Vector synchronizes each
	 * single call.
	 */
	private Vector<SettingsListener> listeners = new Vector<SettingsListener>();
}
