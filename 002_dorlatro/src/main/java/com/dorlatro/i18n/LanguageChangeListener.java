/*
 * Callback that LanguageBundle.setLanguage runs after the new bundles and date format are loaded.
 */
package com.dorlatro.i18n;

public interface LanguageChangeListener {
    public void languageChanged();
}
