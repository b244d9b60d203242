package com.talnetix.app.common.langgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PropertyFileGen turns the language spreadsheet (key column, then one column per language) into
 * the language property files of every destination directory given on its command line.
 */
public class PropertyFileGenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheLanguageFilesOfASpreadsheetIntoEachDirectory() throws Exception {
		File xls = tmp.newFile("language.xls");
		WritableWorkbook wb = Workbook.createWorkbook(xls);
		WritableSheet sheet = wb.createSheet("phrases", 0);
		// columns: key, English, Italian, Spanish, ... up to Traditional Chinese (14)
		String[] keys = {"TRMaxAdminApp.Exit", "", "SupervisorAddNote.Title"};
		for (int row = 0; row < keys.length; row++) {
			sheet.addCell(new Label(0, row, keys[row]));
			for (int col = 1; col <= 14; col++)
				sheet.addCell(new Label(col, row, keys[row].isEmpty() ? "" : "v" + col + " " + keys[row]));
		}
		sheet.addCell(new Label(3, 2, "A\u00f1adir nota"));
		wb.write();
		wb.close();
		File out1 = tmp.newFolder("out1");
		File out2 = tmp.newFolder("out2");

		PropertyFileGen.main(new String[] {xls.getPath(), out1.getPath(), out2.getPath()});

		for (File out : new File[] {out1, out2}) {
			assertEquals(16, out.list().length);
			Properties english = load(new File(out, "language_en.properties"));
			assertEquals("v1 TRMaxAdminApp.Exit", english.getProperty("TRMaxAdminApp.Exit"));
			assertEquals(2, english.size());
			Properties spanish = load(new File(out, "language_es_ES.properties"));
			assertEquals("A\u00f1adir nota", spanish.getProperty("SupervisorAddNote.Title"));
			Properties chinese = load(new File(out, "language_zh_TW.properties"));
			assertEquals("v14 TRMaxAdminApp.Exit", chinese.getProperty("TRMaxAdminApp.Exit"));
			// non-ASCII text is written as \\u escapes
			assertTrue(new String(Files.readAllBytes(new File(out, "language_es_ES.properties").toPath()), "US-ASCII")
					.contains("A\\u00F1adir nota"));
		}
	}

	private static Properties load(File f) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
