/*
 * Wraps an L4J ProductLicense, delegating the validity check to it and logging a warning when the
 * check fails; the wrapped license is also what getLicense returns.
 */
package com.dorlatro.license;

import com.dorlatro.license.l4j.ProductLicense;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProductLicenseValidatorStrategy
	implements LicenseValidatorStrategy
{
	private static Logger logger = LoggerFactory.getLogger(ProductLicenseValidatorStrategy.class);
	
	private ProductLicense productLicense;
	
	public ProductLicenseValidatorStrategy(ProductLicense productLicense)
	{
		this.productLicense = productLicense;
	}

	@Override
	public boolean isValid() {
		// Unlike the TRAL strategy, this makes no application id or node check of its own.
		boolean isValid = this.productLicense.isValid();
		if (!isValid) {
			logger.warn("Invalid activation license");
		}
		
		return isValid;
	}

	@Override
	public License getLicense() {
		return this.productLicense;
	}

}
