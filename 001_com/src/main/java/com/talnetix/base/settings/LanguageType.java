package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Language of the user interface. The code is stored as an agent's language and indexes the types array.
 * The code of each shared instance equals its index in the types array.
 */
public class LanguageType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are the language codes of LanguageBundle (its supported languages), indexed by
	 * type. They are not translated: toString gives the code, so it can be handed to
	 * LanguageBundle.setLanguage and stored in user settings.
	 */
	public final static String names[] = {
		"English", //$NON-NLS-1$
		"Italian", //$NON-NLS-1$
		"Espanol", //$NON-NLS-1$
		"Portugues", //$NON-NLS-1$
		"Brasilain", //$NON-NLS-1$
		"Chinese_Simplified", //$NON-NLS-1$
		"Chinese_Traditional", //$NON-NLS-1$
		"Japanese", //$NON-NLS-1$
		"Korean", //$NON-NLS-1$
		"Arabic_Islamic", //$NON-NLS-1$
		"Arabic_Gregorian", //$NON-NLS-1$
		"French", //$NON-NLS-1$
		"Indonesian", //$NON-NLS-1$
		"Afrikaans", //$NON-NLS-1$
	};

	public final static LanguageType types[] = {
		new LanguageType(0),
		new LanguageType(1),
		new LanguageType(2),
		new LanguageType(3),
		new LanguageType(4),
		new LanguageType(5),
		new LanguageType(6),
		new LanguageType(7),
		new LanguageType(8),
		new LanguageType(9),
		new LanguageType(10),
		new LanguageType(11),
		new LanguageType(12),
		new LanguageType(13),
	};

	public final static LanguageType ENGLISH = types[0];
	public final static LanguageType ITALIAN = types[1];
	public final static LanguageType SPANISH = types[2];
	public final static LanguageType PORTUGUES = types[3];
	public final static LanguageType BRASILIAN = types[4];
	public final static LanguageType SIMPLIFIED_CHINESE = types[5];
	public final static LanguageType TRADITIONAL_CHINESE = types[6];
	public final static LanguageType JAPANESE = types[7];
	public final static LanguageType KOREAN = types[8];
	public final static LanguageType ARABIC_ISLAMIC = types[9];
	public final static LanguageType ARABIC_GREGORIAN = types[10];
	public final static LanguageType FRENCH = types[11];
	public final static LanguageType INDONESIAN = types[12];
	public final static LanguageType AFRIKAANS = types[13];

	private int type;

	private LanguageType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Matches against the language code. Returns null if no type matches.
	 */
	public static LanguageType lookup(String t) {
		for (int i = 0; i < types.length; i++) {
			if (types[i].toString().equals(t)) {
				return types[i];
			}
		}
		return null;
	}

	/**
	 * Equality is by type alone, so a copy made by serialization equals the shared constant.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof LanguageType) {
			return ((LanguageType) o).type == this.type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return type;
	}

	@Override
	public String toString() {
		return names[type];
	}
}
