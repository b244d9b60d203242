package com.talnetix.app.common.property;

import java.util.regex.Pattern;

import com.dorlatro.i18n.LanguageBundle;

/**
 * Contains the String methods required to
 * retrieve international strings.
 * 
 */
public class Messages {

	private static boolean replaceCD = false;

    private static Pattern cdPattern = Pattern.compile("CD");
    
	/*
	* Do not let anyone construct
	*/
	private Messages() {
	}
		
	/**
	 * 
	 * @param replace whether "CD" is replaced by "DVD/CD" in returned strings
	 */
	public static void setReplaceCD(boolean replace) {
		replaceCD = replace;
	}
	
	/**
	 * Return a str from a given key.
	 * @param key
	 */
	public static String getTitleString(String key) {
		return getString(key);
	}
		
	/**
	 * Return a str from a given key.
	 * 
	 * @param key the str key.
	 * 
	 * @return the str
	 */
	public static String getString(String key) {
	    // Once replaceCD is set, every bare "CD" becomes "DVD/CD", but a string containing "CD-R"
	    // or "CDR" anywhere is left whole so those terms are not mangled.
	    String str = LanguageBundle.getInstance().getText(key);
	    if (replaceCD) {
		    if (str.indexOf("CD-R") < 0 &&
			    str.indexOf("CDR") < 0) {
		    	return cdPattern.matcher(str).
		    	         replaceAll("DVD/CD");
		    } else {
		    	return str;
		    }
	    } else {
	    	return str;
	    }
	}	
}
