package com.dorlatro.i18n;

/*
 * Enum formatter allowing messaging to reference <enumClass>.<enumValue>
 */
public class EnumI18NFormat<T extends Enum<T>> {

	/**
	 * Looks up the key "<enum class name>.<constant>", e.g. com.x.Color.RED for Color.RED.
	 */
	public String format(T enumValue) {
		
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) enumValue.getClass();

		// Construct fully qualified enum value name
		String fqName = clazz.getName() + "." + enumValue.name();

		// Return the i18n string bearing this name
		return LanguageBundle.getInstance().getText(fqName);
		
	}

}
