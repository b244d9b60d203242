package com.talnetix.base.settings.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.LanguageType;
import com.talnetix.tech.util.FileMgr;

/**
 * A setting written through EmbeddedDB is read back after a restart. EmbeddedDB is one instance
 * per JVM (other tests may share it), so the restart is a fresh SettingsDB reading the settings
 * file the way EmbeddedDB.loadAllSettings does at start-up.
 */
public class SettingsStoreTest {

	@Test
	public void settingWrittenIsReadBackAfterRestart() throws Exception {
		EmbeddedDB db = EmbeddedDB.getInstance();
		GeneralSettings before = db.getGeneralSettings();

		// a language other than the default one, and other than the one set now
		LanguageType language = LanguageType.FRENCH.equals(before.getLanguage()) ? LanguageType.ITALIAN
				: LanguageType.FRENCH;
		GeneralSettings changed = new GeneralSettings(before);
		changed.setLanguage(language);
		changed.setMaxRecordingLength(before.getMaxRecordingLength() + 60);
		try {
			db.setGeneralSettings(changed);
			assertTrue(new File(FileMgr.getTemporaryPath() + File.separator + "xml", "GeneralSettings.xml").isFile());

			GeneralSettings loaded = (GeneralSettings) new SettingsDB().loadSettings("GeneralSettings",
					GeneralSettings.class);

			assertSame(language, loaded.getLanguage());
			assertEquals(changed.getMaxRecordingLength(), loaded.getMaxRecordingLength());
			assertEquals(changed.getRecorderID(), loaded.getRecorderID());
		} finally {
			db.setGeneralSettings(before);
		}
	}
}
