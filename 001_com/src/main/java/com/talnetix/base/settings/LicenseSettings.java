package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * The licence keys entered on the recorder: one for the channels and one for the features. The
 * keys are checked by com.talnetix.base.security.License; an empty key licenses nothing.
 */
public class LicenseSettings implements Serializable {
	private static final long serialVersionUID = 3331856162865285188L;

	private String channelLicenseKey;

	private String featureLicenseKey;

	public LicenseSettings() {
		channelLicenseKey = "";
		featureLicenseKey = "";
	}

	public LicenseSettings(LicenseSettings other) {
		channelLicenseKey = other.channelLicenseKey;
		featureLicenseKey = other.featureLicenseKey;
	}

	public String getChannelLicenseKey() {
		return channelLicenseKey;
	}

	public void setChannelLicenseKey(String channelLicenseKey) {
		this.channelLicenseKey = channelLicenseKey;
	}

	public String getFeatureLicenseKey() {
		return featureLicenseKey;
	}

	public void setFeatureLicenseKey(String featureLicenseKey) {
		this.featureLicenseKey = featureLicenseKey;
	}

	@Override
	public String toString() {
		return "\nLicenseSettings\nchannelLicenseKey = " + channelLicenseKey
			+ "\nfeatureLicenseKey = " + featureLicenseKey + "\n";
	}
}
