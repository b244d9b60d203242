package com.talnetix.dom.telephony;

import com.talnetix.base.security.License;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ChannelSettings;
import com.talnetix.base.settings.ChannelType;
import com.talnetix.base.settings.ISDNCardSettings;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.ISDNSpanSettings;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.telephony.dsp.DspProvider;
import com.talnetix.dom.telephony.isdn.zap.ZaptelProvider;
import com.talnetix.dom.telephony.voip.VoipProvider;
import com.talnetix.os.CardScanProcessObject;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the telephony providers (DSP, ISDN and VoIP). It finds the provider
 * for a channel, keeps the channel configuration in line with the license and
 * the settings, restarts providers when their settings change and publishes
 * the provider state to the recorder status.
 */
public class TelephonyProviderManager {
	private License currentLicense;
	private ChannelConfiguration currentChannelConfig;
	private ProviderRegister providerRegister;
	private SettingsObserver settingsObserver;

	// Internal state variables
	private boolean networkChanging;
	private boolean licenseWasExpired;

	// License timer elements
	private SafeTimer licenseTimer;
	private SafeTimerTask licenseWorker;

	private boolean initDone;

	public TelephonyProviderManager() throws TelephonyProviderException {
		logger.info("Telephony Provider Manager starting.");

		currentLicense = null;
		currentChannelConfig = null;

		providerRegister = new ProviderRegister();
		settingsObserver = new SettingsObserver();

		licenseTimer = null;
		licenseWorker = null;

		initDone = false;
		networkChanging = false;
		licenseWasExpired = false;

		logger.info("Telephony Provider Manager is ready.");
	}

	/**
	 * This is lazily created and not synchronised. It returns null if construction fails, and the
	 * next call tries again.
	 */
	public static TelephonyProviderManager getInstance() {
		if (sInstance == null) {
			try {
				sInstance = new TelephonyProviderManager();
			} catch (TelephonyProviderException e) {
				logger.error("Unable to start a Telephony Provider Manager\n" +
							 e.getMessage());
				return null;
			}
		}

		return sInstance;
	}

	/**
	 * The order matters. Card settings are saved before providers are built, the license must be
	 * loaded before the ISDN and VoIP channels are configured, and the listener is added before
	 * initialise so no settings change is missed. A failed provider does not stop the others. Only
	 * the last failure is rethrown, and that happens after initDone is set.
	 */
	public void initiliseProviders() throws TelephonyProviderException {
		// Configure the providers
		configureProviders();

		// Get the current license
		LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
		currentLicense = new License(ls.getChannelLicenseKey());

		// Get the channel configuration
		currentChannelConfig = new ChannelConfiguration(
				EmbeddedDB.getInstance().getChannelConfiguration());

		// Setup each provider
		providerRegister.setDspProvider(new DspProvider());
		providerRegister.setIsdnProvider(new ZaptelProvider());
		providerRegister.setVoipProvider(new VoipProvider());

		// Align the channel settings with the providers and the license
		configureAnalogueChannels();
		configureIsdnChannels();
		configureVoipChannels();

		// Add listener services before starting any
		EmbeddedDB.getInstance().addListener(settingsObserver);

		// Initialise all the providers
		TelephonyProviderException tpe = null;

		// The slots are fixed: 0 is DSP, 1 is ISDN and 2 is VoIP. Empty slots are null and are
		// skipped.
		TelephonyProvider[] providers = providerRegister.getProviders();
		for (int idx = 0; idx < providers.length; idx++) {
			if (providers[idx] != null) {
				try {
					providers[idx].initialise();
				} catch (TelephonyProviderException e) {
					tpe = e;
					logger.warn("Provider failed to initialise: ", e);
				}
			}
		}

		// Setup license expiry timer
		setLicenseExpiryTimer();

		// Set the status indicator
		setStatus();

		initDone = true;

		// Throw the exception if present.
		if (tpe != null) {
			throw tpe;
		}
	}

	public void shutdownProviders() {
		// Remove listener services
		EmbeddedDB.getInstance().removeListener(settingsObserver);

		// Shutdown all the providers
		TelephonyProvider[] providers = providerRegister.getProviders();
		for (int idx = 0; idx < providers.length; idx++) {
			if (providers[idx] != null) {
				providers[idx].shutdown();
			}
		}

		// Clear the register
		providerRegister.clear();

		// The worker and the timer are always set together, so checking licenseTimer alone is
		// enough.
		if (licenseTimer != null) {
			licenseWorker.cancel();
			licenseTimer.cancel();
			licenseWorker = null;
			licenseTimer = null;
		}

		initDone = false;
	}

	public TelephonyProvider getProvider(int channel) {
		TelephonyProvider[] providers = providerRegister.getProviders();

		// Find and return the provider
		for (int idx = 0; idx < providers.length; idx++) {
			if (providers[idx] != null &&
				providers[idx].hasChannel(channel)) {
				return providers[idx];
			}
		}

		// The requested channel has not been found
		return null;
	}

	public List getProviders() {
		List providersList = new LinkedList();

		TelephonyProvider[] providers = providerRegister.getProviders();
		for (int idx = 0; idx < providers.length; idx++) {
			if (providers[idx] != null) {
				providersList.add(providers[idx]);
			}
		}

		return providersList;
	}

	public void timeAboutToChange() {
		if (currentLicense != null) {
			licenseWasExpired = currentLicense.isExpired();
		} else {
			licenseWasExpired = false;
		}
	}

	/**
	 * Pairs with timeAboutToChange, which must be called first to record whether the license had
	 * expired. Only the ISDN and VoIP channels and providers are rebuilt; the DSP side is not
	 * licensed through this path.
	 */
	public void timeChanged() {
		// Only act when a license with an expiry date had expired before the
		// time change and the new time is before the expiry date.
		if (currentLicense == null ||
			currentLicense.getExpiryDate() == null ||
			licenseWasExpired == false) {
			return;
		}

		// The comparison uses the raw expiry instant, not the 00:01 time the timer uses. Note that
		// the expiry timer is not rescheduled here.
		long now = Calendar.getInstance().getTime().getTime();
		if (now < currentLicense.getExpiryDate().getTime()) {
			logger.info("License reactivated due to time change.");

			// Shutdown the existing provider
			if (initDone) {
				if (providerRegister.getIsdnProvider() != null) {
					providerRegister.getIsdnProvider().shutdown();
				}

				if (providerRegister.getVoipProvider() != null) {
					providerRegister.getVoipProvider().shutdown();
				}
			}

			// Create the new channels
			configureIsdnChannels();
			configureVoipChannels();

			// Reinitialise
			if (initDone) {
				try {
					if (providerRegister.getIsdnProvider() != null) {
						providerRegister.getIsdnProvider().initialise();
					}
				} catch (TelephonyProviderException e) {
					logger.error(e.getMessage());
				}

				try {
					if (providerRegister.getVoipProvider() != null) {
						providerRegister.getVoipProvider().initialise();
					}
				} catch (TelephonyProviderException e) {
					logger.error(e.getMessage());
				}

				// Set the status indicator
				setStatus();
			}
		}
	}

	/**
	 * This sets networkChanging so that sniffer and recording settings events do not restart VoIP
	 * while the network is changing. networkChanged must follow to clear the flag.
	 */
	public void networkAboutToChange() {
		logger.info("Network configuration is about to change.");
		networkChanging = true;

		// Shutdown the VoIP provider
		if (initDone && providerRegister.getVoipProvider() != null) {
			providerRegister.getVoipProvider().shutdown();
		}
	}

	public void networkChanged() {
		logger.info("Network configuration changed.");

		// Network changes are only reflected in the VoIP Provider
		if (initDone) {
			if (providerRegister.getVoipProvider() != null) {
				try {
					providerRegister.getVoipProvider().initialise();
				} catch (TelephonyProviderException e) {
					logger.warn("Provider failed to initialise: ", e);
				}
			}

			// Set the status indicator
			setStatus();
		}

		// We have finished with network changing
		networkChanging = false;
	}

	/**
	 * Private class defines the provider list for data storage.
	 */
	private class ProviderRegister {
		private TelephonyProvider[] providersList;

		public ProviderRegister() {
			// There is one slot for each provider kind, reached by fixed index. getProviders
			// returns the live array, not a copy.
			providersList = new TelephonyProvider[3];
			clear();
		}

		public void clear() {
			for (int idx = 0; idx < providersList.length; idx++) {
				providersList[idx] = null;
			}
		}

		public void setDspProvider(TelephonyProvider tp) {
			providersList[0] = tp;
		}

		public TelephonyProvider getDspProvider() {
			return providersList[0];
		}

		public void setIsdnProvider(TelephonyProvider tp) {
			providersList[1] = tp;
		}

		public TelephonyProvider getIsdnProvider() {
			return providersList[1];
		}

		public void setVoipProvider(TelephonyProvider tp) {
			providersList[2] = tp;
		}

		public TelephonyProvider getVoipProvider() {
			return providersList[2];
		}

		public TelephonyProvider[] getProviders() {
			return providersList;
		}
	}

	private class SettingsObserver extends SettingsAdaptor {
		public SettingsObserver() {
			super();
		}

		public void licenseSettingsChanged() {
			// A new license has been added to the system. This will be compared
			// with the existing license and, if it differs, the channels will be
			// reconfigured.
			LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();

			// Create the new license
			License newLicense = new License(ls.getChannelLicenseKey());

			// If the licenses are different checks will be done.
			if ((currentLicense == null) ||
				(newLicense.getKey().compareTo(currentLicense.getKey()) != 0)) {
				logger.info("The license key changed.");

				// This is a new key being inserted
				currentLicense = newLicense;

				if (initDone) {
					// Shutdown the existing provider
					if (providerRegister.getIsdnProvider() != null) {
						providerRegister.getIsdnProvider().shutdown();
					}

					if (providerRegister.getVoipProvider() != null) {
						providerRegister.getVoipProvider().shutdown();
					}
				}

				// Create the new channels
				configureIsdnChannels();
				configureVoipChannels();

				if (initDone) {
					// Rebuild the providers
					try {
						if (providerRegister.getIsdnProvider() != null) {
							providerRegister.getIsdnProvider().initialise();
						}
					} catch (TelephonyProviderException e) {
						logger.error(e.getMessage());
					}

					try {
						if (providerRegister.getVoipProvider() != null) {
							providerRegister.getVoipProvider().initialise();
						}
					} catch (TelephonyProviderException e) {
						logger.error(e.getMessage());
					}

					// Set the status indicator
					setStatus();
				}

				setLicenseExpiryTimer();
			}
		}

		public void channelConfigurationChanged() {
			// Apply any changes to the analogue channel stream
			ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();

			// Compare any existing configuration with the analogue channel
			// settings, these will possibly have changed.
			boolean doChange = false;

			// Check for channel size change
			if (cc.getAnalogChannelCount() !=
				currentChannelConfig.getAnalogChannelCount()) {
				logger.info("Channel settings changed.");
				doChange = true;
			} else {
				// Check for channel property changes
				Iterator aItr = cc.getAnalogChannelSettings().iterator();
				Iterator bItr = currentChannelConfig.getAnalogChannelSettings().iterator();

				while (aItr.hasNext()) {
					AnalogChannelSettings a = (AnalogChannelSettings) aItr.next();
					AnalogChannelSettings b = (AnalogChannelSettings) bItr.next();

					boolean sameSettings = true;

					if ((a.getId() != b.getId()) ||
						(a.getBeepLevel().getType() != b.getBeepLevel().getType()) ||
						(a.getVoxTimeout() != b.getVoxTimeout()) ||
						(a.getTrigger().getType() != b.getTrigger().getType())){
						sameSettings = false;
					} else {
						// Special case checks
						if (a.getExtension() == null && b.getExtension() != null) {
							sameSettings = false;
						} else if (a.getExtension() != null && b.getExtension() == null) {
							sameSettings = false;
						}

						if ((a.getExtension() != null && b.getExtension() != null) &&
							(!a.getExtension().equals(b.getExtension()))) {
							sameSettings = false;
						}
					}

					if (!sameSettings) {
						logger.info("Channel settings changed.");
						doChange = true;
						break;
					}
				}
			}

			if (doChange) {
				// A change is required, clone the new settings to the
				// non-persistent object
				currentChannelConfig = new ChannelConfiguration(cc);

				// Reset the provider
				if (initDone) {
					// Only the DSP provider is restarted, since analogue channels belong to it.
					// The channel list itself is not realigned with the license here.
					providerRegister.getDspProvider().shutdown();

					try {
						providerRegister.getDspProvider().initialise();

					} catch (TelephonyProviderException e) {
						logger.error(e.getMessage());
					}

					// Set the status indicator
					setStatus();
				}
			}
		}

		public void snifferProviderSettingsChanged() {
			// Apply the configuration changes to the providers and inform the rest
			// of the system
			logger.info("Sniffer Provider settings changed.");

			// Reset the provider
			if (initDone && !networkChanging) {
				providerRegister.getVoipProvider().shutdown();

				try {
					providerRegister.getVoipProvider().initialise(); 
				} catch (TelephonyProviderException e) {
					logger.error(e.getMessage());
				}

				// Set the status indicator
				setStatus();
			}
		}

		public void recordingServiceProviderSettingsChanged() {
			// Apply the configuration changes to the providers and inform the rest
			// of the system
			logger.info("Recording Service Provider settings changed.");

			// Reset the provider
			if (initDone && !networkChanging) {
				providerRegister.getVoipProvider().shutdown();

				try {
					providerRegister.getVoipProvider().initialise(); 
				} catch (TelephonyProviderException e) {
					logger.error(e.getMessage());
				}

				// Set the status indicator
				setStatus();
			}
		}

		public void isdnProviderSettingsChanged() {
			// Apply the configuration changes to the providers and inform the rest
			// of the system
			logger.info("ISDN Provider settings changed.");

			// Reset the provider
			if (initDone) {
				providerRegister.getIsdnProvider().shutdown();
				try {
					providerRegister.getIsdnProvider().initialise();
				} catch (TelephonyProviderException e) {
					logger.error(e.getMessage());
				}

				// Set the status indicator
				setStatus();
			}
		}
	}

	/**
	 * The ISDN provider must be configured to match the hardware configuration.
	 */
	private void configureProviders() {
		// Get card information
		CardScanProcessObject cso = SystemInfo.getInstance().getISDNCards();

		// Get provider settings
		ISDNProviderSettings ips = EmbeddedDB.getInstance().getISDNProviderSettings();

		// As only one card type is supported by a provider, all cards must be of
		// the same type.
		int cardType = -1;
		for (int cIdx = 0; cIdx < cso.getCardCount(); cIdx++) {
			// Get the card
			CardScanProcessObject.Card c = cso.getCard(cIdx);

			// The first card sets the expected type. One mismatch clears all stored card settings,
			// marks the set as mixed and saves it, so no card gets configured.
			if (cardType == -1) {
				cardType = c.cardType;
			}

			if (c.cardType != cardType) {
				// We have an error
				logger.error("Different ISDN cards detected.");
				ips.clearCardSettings();
				ips.setDifferentCards(true);

				// Save the settings that now reflect the card configuration
				EmbeddedDB.getInstance().setISDNProviderSettings(ips);
				return;
			}
		}

		// We have consistent cards
		ips.setDifferentCards(false);

		// Span settings per row, used as the defaults for newly configured cards
		ISDNSpanSettings[] spanRowSettings = ips.getSpanRowSettings();

		// Look at the current configuration and see if they match
		int maxCards = cso.getCardCount();
		// The loop runs over the larger of the detected and stored card counts so that settings
		// left for removed cards are cleared. It depends on getCard and getCardSettings giving
		// null past their ends.
		if (ips.getCardCount() > maxCards) {
			maxCards = ips.getCardCount();
		}

		for (int cIdx = 0; cIdx < maxCards; cIdx++) {
			// Get the card
			CardScanProcessObject.Card c = cso.getCard(cIdx);

			// Get the configuration
			ISDNCardSettings ics = ips.getCardSettings(cIdx);

			// Compare the card information with the configuration information
			if (c != null) {
				logger.info("Found ISDN card in " + c.pciBusId);

				if (ics != null) {
					// Setup a validity identifier
					boolean configOk = true;

					// Already configured, check the basics
					switch (c.cardType) {
						case 1:
							// Detected card type 1 is only accepted when the stored settings hold
							// type 2, and detected type 2 only with stored type 1. The same swap
							// is applied when new settings are created below, so both places must
							// change together.
							if (ics.getCardType() != 2) {
								configOk = false;
							}
							break;

						case 2:
							if (ics.getCardType() != 1) {
								configOk = false;
							}
							break;

						default:
							// No type
							configOk = false;
							break;
					}

					switch (c.spanType) {
						case 10:
							if (ics.getSpanType() != 10) {
								configOk = false;
							}
							break;

						case 11:
							if (ics.getSpanType() != 11) {
								configOk = false;
							}
							break;

						// A span type other than 10 or 11 leaves configOk unchanged, so it neither
						// matches nor rejects stored settings. New settings created for such a
						// card keep their default span type.
						default:
							break;
					}

					// A stored span count of N matches a card reporting 2*N spans. For example, 2
					// stored spans match a card with spanCnt 4; any other count drops the stored
					// settings so they are rebuilt.
					if (ics.getSpanCount()*2 != c.spanCnt) {
						configOk = false;
					}

					if (!configOk) {
						// Faulty configuration found
						logger.info("Misconfigured ISDN card in " + c.pciBusId);
						ics = null;
						ips.setCardSettings(cIdx, ics);
					}
				}

				if (ics == null) {
					// We need to configure this card
					ics = new ISDNCardSettings();

					// Set the card settings
					switch (c.cardType) {
						case 1:
							ics.setCardType(2);
							break;

						case 2:
							ics.setCardType(1);
							break;

						default:
							// No card type
							ics.setCardType(0);
							break;
					}

					switch (c.spanType) {
						case 10:
							ics.setSpanType(10);
							break;

						case 11:
							ics.setSpanType(11);
							break;

						default:
							break;
					}

					ISDNSpanSettings[] iss = new ISDNSpanSettings[4];

					for (int spanIdx = 0; spanIdx < iss.length; spanIdx++) {
						// Span rows are filled only while spanIdx*2 is below the card's span
						// count. A card with spanCnt 4 gets rows 0 and 1 and leaves rows 2 and 3
						// null; spanCnt values above 8 are still capped at four rows.
						if (spanIdx * 2 < c.spanCnt) {
							// The first card to need a row fixes that row's default, and later
							// cards start from a copy of it. Each card therefore owns its own copy
							// and never shares the row default object.
							if (spanRowSettings[spanIdx] != null) {
								// Use this configuration
								iss[spanIdx] = new ISDNSpanSettings(spanRowSettings[spanIdx]);
							} else {
								// Create the default span setting for this row
								iss[spanIdx] = new ISDNSpanSettings();

								// Set this configuration as the default configuration
								spanRowSettings[spanIdx] = new ISDNSpanSettings(iss[spanIdx]);
							}
						} else {
							iss[spanIdx] = null;
						}
					}

					// Create the span configuration
					ics.setSpanSettings(iss);

					// Update this card settings with the new configuration
					ips.setCardSettings(cIdx, ics);
				}
			} else {
				// Card removed, its configuration is removed as well
				logger.info("ISDN card in slot " + (cIdx+1) + " was removed.");
				ips.setCardSettings(cIdx, null);
			}
		}

		// Save these settings
		EmbeddedDB.getInstance().setISDNProviderSettings(ips);
	}

	private void configureAnalogueChannels() {
		// Join the current settings with the channel settings configured by the
		// user and make this information available.

		// Get the current channel configuration
		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();

		// Get the channel count
		int licensedChannels = providerRegister.getDspProvider().getChannelCount();
		logger.info("Total Analogue licensed channels: " + licensedChannels);

		int configuredChannels = cc.getAnalogChannelCount();
		logger.info("Total Analogue configured channels: " + configuredChannels);

		// Use this list to store all the necessary information
		List csl = cc.getAnalogChannelSettings();

		// Now compare the numbers and make adjustments
		if (configuredChannels != licensedChannels) {
			// There is a configuration problem that has to be sorted
			if (configuredChannels > licensedChannels) {
				// The channel settings exceed the licensed channel count, remove
				// channels from the end of the list.
				logger.debug("Reducing the Analogue channel count to: " +
					licensedChannels);

				// The loop trims from the tail down to the licensed count, so the earliest
				// channels and their user settings are kept. It runs on the list's real size
				// rather than the count the configuration reports.
				for (int idx = csl.size(); idx > licensedChannels; idx--) {
					csl.remove(idx-1);
				}
			} else if (configuredChannels < licensedChannels) {
				// The configuration doesn't reflect the full license count, so
				// add more configurations
				logger.debug("Increasing the Analogue channel count to: " +
					licensedChannels);

				for (int cnt = 0; cnt < (licensedChannels - configuredChannels);
					cnt++) {
					// Calculate the channel number
					int channelId = cc.getAnalogStartChannel() + configuredChannels + cnt;

					AnalogChannelSettings cs = new AnalogChannelSettings();

					// Set id value
					cs.setId(channelId);

					// Set type value
					cs.setType(ChannelType.ANALOG);

					// Set description value
					cs.setDescription(new String("DSP channel " + channelId));

					// Add to configuration
					csl.add(cs);
				}
			}

		}

		// Renumber the channels sequentially from the start channel
		int channelId = cc.getAnalogStartChannel();

		Iterator itr = csl.iterator();
		while (itr.hasNext()) {
			ChannelSettings cs = (ChannelSettings)itr.next();
			cs.setId(channelId);
			cs.setDescription(new String("DSP channel " + channelId));
			channelId++;
		}

		// Update the configuration
		cc.setAnalogChannelSettings(csl);

		// Save the modified channel configuration
		EmbeddedDB.getInstance().setChannelConfiguration(cc);
	}

	private void configureIsdnChannels() {
		// Join the current settings with the channel settings configured by the
		// user and make this information available.

		// Get the current channel configuration
		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();

		// Get the channel count
		int licensedChannels = 0;
		// With no valid license, for example after expiry, the count falls to zero and every ISDN
		// channel is removed. currentLicense must already be set before this runs.
		if (currentLicense.isValid()) {
			licensedChannels = currentLicense.getIsdnChannels();
		}

		logger.info("Total ISDN licensed channels: " + licensedChannels);

		int configuredChannels = cc.getIsdnChannelCount();
		logger.info("Total configured ISDN channels: " + configuredChannels);

		// Use this list to store all the necessary information
		List csl = cc.getIsdnChannelSettings();

		// Now compare the numbers and make adjustments
		if (configuredChannels != licensedChannels) {
			// There is a configuration problem that has to be sorted
			if (configuredChannels > licensedChannels) {
				// The channel settings exceed the licensed channel count, remove
				// channels from the end of the list.
				logger.debug("Reducing the ISDN channel count to: " +
					licensedChannels);

				for (int idx = csl.size(); idx > licensedChannels; idx--) {
					csl.remove(idx-1);
				}
			} else if (configuredChannels < licensedChannels) {
				// The configuration doesn't reflect the full license count, so
				// add more configurations
				logger.debug("Increasing the ISDN channel count to: " +
					licensedChannels);

				for (int cnt = 0; cnt < (licensedChannels - configuredChannels);
					cnt++) {
					// Calculate the channel number
					int channelId = cc.getIsdnStartChannel() + configuredChannels + cnt;

					ChannelSettings cs = new ChannelSettings();

					// Set id value
					cs.setId(channelId);

					// Set type value
					cs.setType(ChannelType.ISDN);

					// Set description value
					cs.setDescription(new String("ISDN channel " + channelId));

					// Add to configuration
					csl.add(cs);
				}
			}

		}

		// Renumber the channels sequentially from the start channel
		int channelId = cc.getIsdnStartChannel();

		Iterator itr = csl.iterator();
		while (itr.hasNext()) {
			ChannelSettings cs = (ChannelSettings)itr.next();
			cs.setId(channelId);
			cs.setDescription(new String("ISDN channel " + channelId));
			channelId++;
		}

		// Update the configuration
		cc.setIsdnChannelSettings(csl);

		// Save the modified channel configuration
		EmbeddedDB.getInstance().setChannelConfiguration(cc);
	}

	private void configureVoipChannels() {
		// Create the voip channels
		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();

		// Get the channel count
		int licensedChannels = 0;
		// With no valid license the count is zero, which removes every VoIP channel.
		// currentLicense must not be null here.
		if (currentLicense.isValid()) {
			licensedChannels = currentLicense.getVoipChannels();
		}

		logger.info("Total VoIP licensed channels: " + licensedChannels);

		int configuredChannels = cc.getVoipChannelCount();
		logger.info("Total configured VoIP channels: " + configuredChannels);

		// Use this list to store all the necessary information
		List csl = cc.getVoipChannelSettings();

		// Now compare the numbers and make adjustments
		if (configuredChannels != licensedChannels) {
			// There is a configuration problem that has to be sorted
			if (configuredChannels > licensedChannels) {
				// The channel settings exceed the licensed channel count, remove
				// channels from the end of the list.
				logger.debug("Reducing the VoIP channel count to: " +
					licensedChannels);

				for (int idx = csl.size(); idx > licensedChannels; idx--) {
					csl.remove(idx-1);
				}
			} else if (configuredChannels < licensedChannels) {
				// The configuration doesn't reflect the full license count, so
				// add more configurations
				logger.debug("Increasing the VoIP channel count to: " +
					licensedChannels);

				for (int cnt = 0; cnt < (licensedChannels - configuredChannels);
					cnt++) {
					// Calculate the channel number
					int channelId = cc.getVoipStartChannel() + configuredChannels + cnt;

					ChannelSettings cs = new ChannelSettings();

					// Set id value
					cs.setId(channelId);

					// Set type value
					cs.setType(ChannelType.SNIFFER_VOIP);

					// Set description value
					cs.setDescription(new String("VoIP channel " + channelId));

					// Add to configuration
					csl.add(cs);
				}
			}

		}

		// Renumber the channels sequentially from the start channel
		int channelId = cc.getVoipStartChannel();

		Iterator itr = csl.iterator();
		while (itr.hasNext()) {
			ChannelSettings cs = (ChannelSettings)itr.next();
			cs.setId(channelId);
			cs.setDescription(new String("VoIP channel " + channelId));
			channelId++;
		}

		// Update the configuration
		cc.setVoipChannelSettings(csl);

		// Save the modified channel configuration
		EmbeddedDB.getInstance().setChannelConfiguration(cc);
	}

	/**
	 * Any earlier timer is cancelled first, so at most one expiry task is ever pending. No timer
	 * is set when the license is invalid or has no expiry date.
	 */
	private void setLicenseExpiryTimer() {
		if (licenseTimer != null) {
			licenseWorker.cancel();
			licenseTimer.cancel();
			licenseWorker = null;
			licenseTimer = null;
		}

		if ((currentLicense.isValid()) &&
			(currentLicense.getExpiryDate() != null)) {

			licenseTimer = new SafeTimer(false, "License Worker");

			licenseWorker = new SafeTimerTask("License Task") {
				public void run() {
					// License has expired, ensure the embedded db is aware of this
					// change.
					logger.info("The license expired.");
					NotificationUtility.broadcast(18);

					// The expiry task can run before providers are initialised or after they are
					// shut down, so it shuts providers down only when initDone is set. It also
					// does not reinitialise them or update the status.
					if (initDone) {
						// Shutdown the existing providers
						if (providerRegister.getIsdnProvider() != null) {
							providerRegister.getIsdnProvider().shutdown();
						}

						if (providerRegister.getVoipProvider() != null) {
							providerRegister.getVoipProvider().shutdown();
						}
					}

					// Create the new channel configurations
					configureIsdnChannels();
					configureVoipChannels();
				}
			};

			// Set the timer to expire once at 00:01 on the expiry date
			Calendar expiryDate = Calendar.getInstance();
			expiryDate.setTime(currentLicense.getExpiryDate());
			// The time is set to 00:01:00 on the expiry date in the default time zone, using the
			// 12-hour field with AM forced. Milliseconds are left as they were on the expiry date.
			expiryDate.set(Calendar.AM_PM, Calendar.AM);
			expiryDate.set(Calendar.HOUR, 0);
			expiryDate.set(Calendar.MINUTE, 1);
			expiryDate.set(Calendar.SECOND, 0);

			// This is a one-shot schedule. A later date change does not move it, which is why
			// timeChanged handles a license that becomes valid again.
			licenseTimer.schedule(licenseWorker, expiryDate.getTime());

			logger.info("License expires on: " + expiryDate.getTime().toString());
		}
	}

	private void setStatus() {
		final String UNKNOWN = "UNKNOWN";
		TelephonyProvider tp = null;

		// DSP, Analogue Provider
		tp = providerRegister.getDspProvider();
		// A null or failing provider is published as UNKNOWN rather than keeping an old
		// description.
		if ((tp != null) && (tp.isProviderOk())) {
			RecorderStatusMgr.setAnalogueChannelDescription(tp.getChannelDescription());
		} else {
			RecorderStatusMgr.setAnalogueChannelDescription(UNKNOWN);
		}

		// VoIP Provider
		tp = providerRegister.getVoipProvider();
		if ((tp != null) && (tp.isProviderOk())) {
			RecorderStatusMgr.setVoipChannelDescription(tp.getChannelDescription());
		} else {
			RecorderStatusMgr.setVoipChannelDescription(UNKNOWN);
		}

		// ISDN Provider
		tp = providerRegister.getIsdnProvider();
		if ((tp != null) && (tp.isProviderOk())) {
			RecorderStatusMgr.setIsdnChannelDescription(tp.getChannelDescription());
		} else {
			RecorderStatusMgr.setIsdnChannelDescription(UNKNOWN);
		}
	}

	// Local static instance
	private static TelephonyProviderManager sInstance = null;
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony");
}
