/*
 * Chooses how the activation license is checked from where it comes from and what it looks like,
 * then answers validity, license and session queries through the chosen strategy. The text
 * constructors read the trimmed activation.key property. A missing or blank value selects the null
 * strategy, 28 or 34 characters select TRAL, and anything else is parsed as L4J. The path
 * constructor always tries L4J when the file exists. An L4J license the factory cannot build falls
 * back to the null strategy, which reports invalid and a null license.
 */
package com.dorlatro.license;

import com.dorlatro.config.ApplicationConfiguration;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.license.l4j.ProductLicense;
import com.dorlatro.license.l4j.ProductLicenseFactory;
import com.dorlatro.license.tral.ActivationLicense;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseValidator
{
	private static Logger logger = LoggerFactory.getLogger(LicenseValidator.class);

	/**
	 * Set together with strategy by each use*Strategy method; getSessions switches on it.
	 */
	private LicenseType type;
	private LicenseValidatorStrategy strategy;
	
    private boolean isTralLicense(String licenseText)
    {
        // A TRAL license has a length of either 34 or 28
        return (licenseText.length() == 34) ||
               (licenseText.length() == 28);
    }
    
    private void useNullStrategy()
    {
		logger.info("Using NULL activation license checks");
		
		this.type = LicenseType.UNKNOWN;
		this.strategy = new NullLicenseValidatorStrategy();    	
    }
    
    private void useTralStrategy(String licenseText)
    {
		logger.info("Using TRAL activation license checks");
		this.type = LicenseType.TRAL;		
		ActivationLicense activationLicense = new ActivationLicense(licenseText);
		this.strategy = new ActivationLicenseValidatorStrategy(activationLicense);
    }
    
    private void useL4JStrategy(String licenseText)
    {
		logger.info("Using L4J activation license checks");
		// This is logged before parsing, so it appears even when the factory returns null and the
		// null strategy is taken.
		ProductLicense productLicense = ProductLicenseFactory.getInstance().create(licenseText);	
		if (productLicense != null) {
			this.type = LicenseType.L4J;
			this.strategy = new ProductLicenseValidatorStrategy(productLicense);
		} else {
			this.useNullStrategy();
		}
    }

    private void useL4JStrategy(Path licenseFilePath)
    {
		logger.info("Using L4J activation license checks");
		ProductLicense productLicense = ProductLicenseFactory.getInstance().create(licenseFilePath);
		if (productLicense != null) {
			this.type = LicenseType.L4J;
			this.strategy = new ProductLicenseValidatorStrategy (productLicense);
		} else {
			this.useNullStrategy();
		}
    }
    private void initStrategy(String licenseText)
    {
		// Whitespace-only keys arrive here empty, because the constructors trim first.
		if ((null == licenseText) || ("".compareTo(licenseText) == 0)) {
			this.useNullStrategy();    		
		} else if (this.isTralLicense(licenseText)) {
			this.useTralStrategy(licenseText);
		} else {
			this.useL4JStrategy(licenseText);
		}    	
    }

    private void initStrategy(Path licenseFilePath)
    {
		if ((licenseFilePath == null) ||
			(!Files.exists(licenseFilePath, LinkOption.NOFOLLOW_LINKS))) {
			this.useNullStrategy();    		
		} else {
			this.useL4JStrategy(licenseFilePath);
		}    	
    }

	public LicenseValidator(ApplicationProperties appProperties)
	{
		String licenseText = appProperties.getProperty("activation.key", "");
		licenseText = licenseText.trim();
		this.initStrategy(licenseText);
	}
	
	public LicenseValidator(ApplicationConfiguration appConfig)
	{
		String licenseText = appConfig.getProperty("activation.key", "");
		licenseText = licenseText.trim();
		this.initStrategy(licenseText);
	}

	public LicenseValidator(Path licenseFilePath)
	{
		this.initStrategy(licenseFilePath);
	}

	public boolean isValid()
	{
		return this.strategy.isValid();
	}
	
	public License getLicense()
	{
		return this.strategy.getLicense();
	}

	public int getSessions(String scfSessions) {
		// A TRAL license gives a fixed count and ignores scfSessions, and an L4J license is passed
		// scfSessions. UNKNOWN gives 0 because its license is null.
		switch (this.type) {
		case TRAL:
			return this.strategy.getLicense().getSessions();
		case L4J:
			return this.strategy.getLicense().getSessions(scfSessions);
		default:
			return 0;
		}
	}

}
