package com.talnetix.dom.cti;

import com.talnetix.app.bom.Smdr;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.tech.util.FileMgr;

import java.io.File;

import org.brinelio.collector.Collector;
import org.brinelio.collector.CollectorFactory;
import org.brinelio.collector.CollectorInitializeException;
import org.brinelio.collector.CollectorListener;
import org.brinelio.collector.CollectorSettings;
import org.brinelio.collector.CollectorType;
import org.brinelio.parser.ParserLoadFailureException;
import org.brinelio.parser.ParserLoader;
import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;
import org.brinelio.preprocessor.PreProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects CDR strings from the PBX data stream, parses them
 * and passes the resulting SMDR records to the registered listener.
 */
public class CDRStringProcessor implements CollectorListener {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.cti");
    
    private static CDRStringProcessor sInstance = null;

    private static final String PARSER_DIR = "parsers";
    private static final String PARSER_EXT_DIR = "parsers/org/brinelio/javaparsers";

    private CDRStringCache cdrStringCache = new CDRStringCache(); 
    private ParserLoader parserLoader = new ParserLoader();
	private Collector collector = null;
	private PreProcessor preprocessor;
	private SMDRParser parser = null;
	private SMDRParserListener listener = null;
    private boolean cdrProcessingAllowed = false;

	/**
     * Get an instance of the CDR string processor (we only create one)
     */
    public static CDRStringProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new CDRStringProcessor();
        }
        return sInstance;
    }
	
	/**
	 * The CDRStringProcessor will react to CDR settings and/or License change 
	 */
	private CDRStringProcessor() {
		initialise();	
		checkLicense();
		
		EmbeddedDB.getInstance().addListener(new SettingsAdaptor() {
			public void cdrSettingsChanged() {
				initialise();				
			}			
			public void licenseSettingsChanged() {
				checkLicense();
			}
		});
	}
	
	private void initialise() {
		// The old collector is closed before a new one is built, so only one link to the PBX feed
		// is open at a time.
		if (collector != null) {
			collector.close();
		}
		collector = null;
		parser = null;
		SMDRCollectorSettings cdrSettings = EmbeddedDB.getInstance().getCDRSettings();
		// With no parser name configured, collector and parser stay null and isProcessing returns
		// false.
		if (cdrSettings.getParserName() != null) {
			// Create the Collector - that reads for example the stream of CDR events
			CollectorSettings cltrSettings = new CollectorSettings();
			cltrSettings.setAddress(cdrSettings.getAddress());
			// Maps settings collector types onto the library's numeric types; an unlisted type
			// leaves the library default in place.
			if (cdrSettings.getCollectorType() == SMDRCollectorType.SIMULATOR.getType()) {
				cltrSettings.setCollectorType(CollectorType.SIMULATOR);
			} else if (cdrSettings.getCollectorType() == SMDRCollectorType.TCP_CLIENT.getType()) {
				cltrSettings.setCollectorType(CollectorType.TCP_CLIENT);
			} else if (cdrSettings.getCollectorType() == SMDRCollectorType.TCP_SERVER.getType()) {
				cltrSettings.setCollectorType(CollectorType.TCP_SERVER);
			} else if (cdrSettings.getCollectorType() == SMDRCollectorType.UDP.getType()) {
				cltrSettings.setCollectorType(CollectorType.UDP);
			}
			cltrSettings.setPort(cdrSettings.getPort());
			cltrSettings.setUseReturnAsLineBreak(cdrSettings.isUseReturnAsLineBreak());
			try {
				collector = CollectorFactory.getInstance().createCollector(cltrSettings);
			} catch (CollectorInitializeException e) {
				logger.error("Cannot enable CDR parser " + cdrSettings.getParserName(), e);
				collector = null;
			}
			
			if (collector != null) {
				// The collector is attached even when the parser fails to load, so lines are
				// still cached for display.
				collector.addListener(this);
				// Try and load specified parser
				try {
					tryParser(cdrSettings.getParserName());
					// The listener is re-attached because each load produces a fresh parser
					// without listeners.
					if (listener != null && parser != null) {
						parser.addListener(listener);
					}
					logger.info("Enabling CDR parser: " + cdrSettings.getParserName());				
				} catch (ParserLoadFailureException e) {
					logger.error("Cannot enable CDR parser " + cdrSettings.getParserName() , e);
				}
			}
		}				
	}
	
	private void checkLicense() {
    	// Reset first so any missing, invalid or unlicensed key leaves processing disabled.
    	cdrProcessingAllowed = false;
    	String licenseKey = EmbeddedDB.getInstance().getLicenseSettings().getFeatureLicenseKey();
    	if (licenseKey != null) {
        	License myLicense = new License(licenseKey);
    		cdrProcessingAllowed = 
    			myLicense != null && 
    			myLicense.isValid() && 
    			myLicense.isCdrParsingAllowed();    	
    	}
    	if (cdrProcessingAllowed) {
    		logger.info("CDR processing allowed");    		
    	} else {
    		logger.info("CDR processing disabled");
    	}
	}
	
    /**
     * @return true if CDR processing is licensed and a collector and parser are loaded
     */
    public boolean isProcessing() {
        return cdrProcessingAllowed && collector != null && parser != null;
    }
    /**
	 * Loads the named parser image from the parser directory
	 */
	public void tryParser(String parserName) throws ParserLoadFailureException {
		// A null name throws here, before the null check below is reached.
		String aParserName = new String(parserName);
        if (aParserName != null) {
            // Only names containing ".class" after the first character get the package prefix, so
            // they load from the package subdirectory.
            if (aParserName.indexOf(".class") > 0) {
                aParserName = "org.brinelio.javaparsers." + parserName;
            }
            final String parserFileName = FileMgr.getFullTempPath(PARSER_DIR + File.separator + aParserName);
            parserLoader.loadFromFile(parserFileName);
            // Parser and preprocessor are replaced together from one loaded image.
            parser = parserLoader.getParser();
            preprocessor = parserLoader.getProcessor();
           logger.info("CDR parser image " + parserFileName + " loaded.");
        }
	}
	
	/**
	 * Holds a single listener; a later call replaces the field but the parser keeps the earlier
	 * listener too.
	 */
	public void addParserListener(SMDRParserListener listener) {
		this.listener = listener;
		if (parser != null) {
			parser.addListener(listener);
		}
	}
	
    /**
     * Return _all_ the collected strings
     * @return the collected strings
     */
	public String[] getCollectedStrings() {
		return cdrStringCache.getStrings();		
	}
	
	public void removeParser(String parserName) {
		// Class parsers are deleted from the package subdirectory and other images from the parser
		// root; a failed delete is still logged as removed.
		String parsersName = FileMgr.getFullTempPath(PARSER_DIR + File.separator + parserName);
		if (parserName.contains(".class")) {
			parsersName = FileMgr.getFullTempPath(PARSER_EXT_DIR + File.separator + parserName);
		}
		File parserFile = new File(parsersName);
		parserFile.delete();
		logger.info("CDR parser removed: " + parsersName);		
	}
	
	/**
	 * Getter for the most recently received string
	 * @return String most recently received string
	 */
    public String getLastCollectedString() {
		return cdrStringCache.getLastString();
	}
    
    /**
     * Parses a single CDR string
     * @param cdrString CDR string to parse
     * @return Smdr object or null if no parser is loaded
     */
    public Smdr parseCDRString(final String cdrString) {
    	// Unlike handleLine, this ignores the licence, so parsing can be tried before CDR
    	// processing is licensed.
    	String preprocessedString = cdrString;
    	if (preprocessor != null) {
    		preprocessedString = preprocessor.preprocess(cdrString);
    	}
    	if (parser == null) return null;
    	return parser.parse(preprocessedString);
    }
    
	/**
	 * Receives strings from a successful collector link
	 * @param line string received from a successful collector link
	 */
	public void handleLine(String line) {
		// Empty lines are not cached but still reach the parser when processing is allowed.
		if (line.length() > 0) {
			cdrStringCache.addString(line);
		}
		// if s/w is unlicensed we can't process CDRs
		if (! cdrProcessingAllowed) {
			return;
		}
    	String preprocessedString = line;
    	if (preprocessor != null) {
    		preprocessedString = preprocessor.preprocess(line);
    	}
		if (parser != null) {
			try {
				Smdr cdr = parser.parse(preprocessedString);
				if (listener != null && cdr != null) {
					listener.handleCDR(cdr);
				}
			} catch (Exception e) {
				logger.warn("Parse Failed for line " + line);
			}
		}
	}
	
	/**
	 * Called when the collector fails to communicate with the CDR source
	 * @param message reason for the collector communication failure
	 */
    public void handleCollectorFailure(String message) {
		logger.error("Collector Failed: " + message);
		if (listener != null) {
			listener.handleCollectorFailure(message);
		}
	}
}
