/*
 * Used when no usable license exists: it always reports invalid, and getLicense returns null.
 */
package com.dorlatro.license;

class NullLicenseValidatorStrategy
	implements LicenseValidatorStrategy
{
	public NullLicenseValidatorStrategy()
	{
	}
	
	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public License getLicense() {
		return null;
	}

}
