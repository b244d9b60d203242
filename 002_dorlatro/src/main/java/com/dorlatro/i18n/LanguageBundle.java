package com.dorlatro.i18n;

import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageBundle {
	
  	private static Logger logger = LoggerFactory.getLogger(LanguageBundle.class);

	private static final String CORE_PROPERTY_FILE = "languageBundle_core";
	private static final String PROPERTY_FILE = "languageBundle";

	/**
	 * Language codes (as kept in user settings). Each code is also the bundle key of the language's
	 * display name (the keys the embedded language dialog shows).
	 */
	public static final String ENGLISH = "English";
	public static final String ARABIC_ISLAMIC = "Arabic_Islamic";
	public static final String ARABIC_GREGORIAN = "Arabic_Gregorian";

	private static final String COPYRIGHT_KEY = "copyright";

	/**
	 * Supported language codes, in display order, with their locales (the locales of the
	 * generated language property files).
	 */
	private static final Map<String, Locale> LANGUAGE_LOCALES = new LinkedHashMap<String, Locale>();
	static {
		LANGUAGE_LOCALES.put(ENGLISH, Locale.ENGLISH);
		LANGUAGE_LOCALES.put("Italian", new Locale("it", "IT"));
		LANGUAGE_LOCALES.put("Espanol", new Locale("es", "ES"));
		LANGUAGE_LOCALES.put("Portugues", new Locale("pt", "PT"));
		LANGUAGE_LOCALES.put("Brasilain", new Locale("pt", "BR"));
		LANGUAGE_LOCALES.put("Chinese_Simplified", new Locale("zh", "CN"));
		LANGUAGE_LOCALES.put("Chinese_Traditional", new Locale("zh", "TW"));
		LANGUAGE_LOCALES.put("Korean", new Locale("ko", "KR"));
		LANGUAGE_LOCALES.put("Japanese", new Locale("ja", "JP"));
		LANGUAGE_LOCALES.put(ARABIC_ISLAMIC, new Locale("ar", "SA"));
		LANGUAGE_LOCALES.put(ARABIC_GREGORIAN, new Locale("ar", "EG"));
		LANGUAGE_LOCALES.put("French", new Locale("fr", "FR"));
		LANGUAGE_LOCALES.put("Indonesian", new Locale("id", "ID"));
		LANGUAGE_LOCALES.put("Afrikaans", new Locale("af", "ZA"));
	}

	private static LanguageBundle instance = null;
    private ArrayList<LanguageChangeListener> listeners = new ArrayList<LanguageChangeListener>();
    
    private ResourceBundle resourceBundleCore, resourceBundle;
	
    private DateFormat     dateFormat;

	private LanguageBundle() {
		setLanguage(Locale.ENGLISH);
		updateDateFormat();
	}
	
	/**
	 * Lazy creation is not synchronised; concurrent first calls may build two instances.
	 */
	public static LanguageBundle getInstance() {
		
		if (instance == null)
			instance = new LanguageBundle();
	
		return instance;
	}
	
	public void updateDateFormat() {
		// isEnglish compares identity with Locale.ENGLISH, so en_GB or en_AU fall through to the
		// default short format.
		if (isEnglish()) {
			dateFormat = new SimpleDateFormat("dd MMM yyyy");
		} else if (isKorean())
			dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		else if (isArabicGregorian() || isArabicIslamic()) {
			dateFormat = new SimpleDateFormat("dd MMM yyyy");
		} else
			dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	}
	
	public Locale getLocale() {	
		return Locale.getDefault();
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * @return the supported language codes, in display order
	 */
	public String[] getSupportedLanguages() {
		return LANGUAGE_LOCALES.keySet().toArray(new String[0]);
	}

	/**
	 * @return the display name of the language code in the current language
	 */
	public String getLanguageName(String language) {
		return getText(language);
	}

	/**
	 * @return the code of the current language; a locale without a code of its own gets the
	 *         default bundle, which is English, so ENGLISH
	 */
	public String getLanguage() {
		for (Map.Entry<String, Locale> e : LANGUAGE_LOCALES.entrySet()) {
			if (e.getValue().equals(Locale.getDefault())) {
				return e.getKey();
			}
		}
		return ENGLISH;
	}

	/**
	 * Switch to the language with this code (see setLanguage(Locale)); an unknown code is logged
	 * and ignored.
	 */
	public void setLanguage(String language) {
		Locale locale = (language == null) ? null : LANGUAGE_LOCALES.get(language);
		if (locale == null) {
			logger.error("Unsupported language: " + language);
			return;
		}
		setLanguage(locale);
	}

	/**
	 * @return the copyright text of the current language (bundle key "copyright")
	 */
	public String getCopyright() {
		return getText(COPYRIGHT_KEY);
	}
		
	
	/**
	 * Load global bundle for the locale (and set default locale in the process)
	 * @param locale Locale
	 * @see Locale#setDefault(Locale)
	 */
	public void setLanguage(Locale locale) {
		if (locale == null) {
			return;
		}
				
		// Changes the JVM-wide default locale, which all is* checks and date formats read.
		Locale.setDefault(locale);
		logger.info("Locale -> " + Locale.getDefault().getDisplayName());
        
		resourceBundleCore = ResourceBundle.getBundle(CORE_PROPERTY_FILE, Locale.getDefault());
		resourceBundle = ResourceBundle.getBundle(PROPERTY_FILE, Locale.getDefault());
		
		// getBundle falls back to a parent or default bundle when no exact match exists; a display
		// name mismatch shows this happened.
		if (resourceBundle.getLocale().getDisplayName().compareTo(Locale.getDefault().getDisplayName()) != 0)
			logger.error("BUNDLE LOCALE MISSMATCH");
		
        updateDateFormat();
        
        // Listeners are told after bundles and date format are updated, so they read the new
        // texts.
        for (int i = 0; i < listeners.size(); i++) {
        	(listeners.get(i)).languageChanged();
        }
        
	}
	
	
	public void addLanguageChangeListener(LanguageChangeListener lcl) {
		listeners.add(lcl);
	}
	
	
	public void removeLanguageChangeListener(LanguageChangeListener lcl) {
		listeners.remove(lcl);
	}
	
	public String getText(String textKey) {
		String text = null;
		try {
			// The language bundle is tried first, then the core bundle.
			text = resourceBundle.getString(textKey);
			return text;
		} catch (MissingResourceException e) {
			try {
				text = resourceBundleCore.getString(textKey);
				return text;
			} catch (MissingResourceException ec) {
				StringBuffer sb = new StringBuffer();
				sb.append("Missing definition in language bundle files: ");
				sb.append(textKey);
				sb.append(" (");
				sb.append(Locale.getDefault().getDisplayLanguage());
				sb.append(")");
				logger.error(sb.toString(), ec);
			}
		}
		
		// A missing key returns the key itself, so callers never get null.
		return textKey;
	}

	public String getText(String textKey, String ... params) {
    	String text = getText(textKey);
    	if (params == null)
    		return text;

    	// Insert arguments but protect any special replacement patterns in the
    	// arguments from resolution (see JavaDoc for String.replaceFirst())
    	for (String param : params) {
    		// A null argument inserts an empty string.
    		if (param == null)
    			param = "";
    		
    		// Escape any special characters in replacement string
    		StringBuffer sb = new StringBuffer();
    		StringCharacterIterator iterator = new StringCharacterIterator(param);
    		// Backslash and dollar are escaped because replaceFirst treats them as group
    		// references in the replacement.
    		for (char c = iterator.current(); c != CharacterIterator.DONE; c = iterator.next()) {
    		    if (c == '\\')
    		        sb.append("\\\\");
    		    else if (c == '\"')
    		        sb.append("\\\"");
    		    else if (c == '$')
    		        sb.append("\\$");
    		    else
    		        sb.append(c);
    		}

    		// Insert parameter
            text = text.replaceFirst("%s", sb.toString());
        }

        return text;
    }
	
	public boolean isRightToLeft() {
		return isArabicGregorian() || isArabicIslamic();
	}
	
    public boolean isEnglish() {
        return (Locale.getDefault() == Locale.ENGLISH);
    }
    
    public boolean isKorean() {
        // These checks read only the country, so any language with that country matches.
        return (Locale.getDefault().getCountry().equals("KR"));
    }

    public boolean isJapanese() {
        return (Locale.getDefault().getCountry().equals("JP"));
    }

    public boolean isArabicIslamic() {
        return (Locale.getDefault().getCountry().equals("SA"));
    }

    public boolean isArabicGregorian() {
        return (Locale.getDefault().getCountry().equals("EG"));
    }
    

	

    public boolean isSpanish() {
        return (Locale.getDefault().getCountry().equals("ES"));
    }
    	
}
