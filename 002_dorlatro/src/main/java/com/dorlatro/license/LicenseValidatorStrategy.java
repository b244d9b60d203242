/*
 * Common check-and-fetch contract for each license format that LicenseValidator selects.
 */
package com.dorlatro.license;

interface LicenseValidatorStrategy
{
	public abstract boolean isValid();

	public abstract License getLicense();
}
