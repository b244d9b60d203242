/*
 * Validates a TRAL activation license against an application id read from the activation.key.appid
 * system property, logging the license and this node's key before the check and again if it fails.
 */
package com.dorlatro.license;

import com.dorlatro.license.tral.ActivationLicense;
import com.dorlatro.license.tral.NodeKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ActivationLicenseValidatorStrategy
	implements LicenseValidatorStrategy
{
	private static Logger logger = LoggerFactory.getLogger(ActivationLicenseValidatorStrategy.class);

	private ActivationLicense activationLicense;
	private NodeKey nodeKey;

	public ActivationLicenseValidatorStrategy(ActivationLicense activationLicense)
	{
		this.activationLicense = activationLicense;
		this.nodeKey = new NodeKey();
	}

	@Override
	public boolean isValid()
	{
		logger.info("Validating activation license: " +
				this.activationLicense.toString() +
				" for node key: " + this.nodeKey.getKey());

		boolean isValid = false;
		try {
			// Defaults to 0 when the property is unset. Text that is not a number, or lies outside
			// the short range such as 40000, throws NumberFormatException and leaves the license
			// invalid.
			short applicationId =
					Short.parseShort(System.getProperty("activation.key.appid", "0"));
			isValid = this.activationLicense.isValid(applicationId);
		} catch (NumberFormatException e) {
			logger.error("Invalid application ID", e);
		}

		if (!isValid) {
			logger.warn("Invalid activation license: " +
					this.activationLicense.toString() +
					" for node key: " + this.nodeKey.getKey());
		}

		return isValid;
	}

	@Override
	public License getLicense() {
		return this.activationLicense;
	}
}
