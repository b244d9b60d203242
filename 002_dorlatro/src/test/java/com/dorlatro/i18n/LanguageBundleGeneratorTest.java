package com.dorlatro.i18n;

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
 * Writes a small phrase spreadsheet with jxl and turns it into the bundle's property files through
 * LanguageBundleGenerator's command line (xls file, output directory, bundle name).
 */
public class LanguageBundleGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheBundleFilesOfASpreadsheet() throws Exception {
		File xls = tmp.newFile("phrases.xls");
		WritableWorkbook wb = Workbook.createWorkbook(xls);
		WritableSheet sheet = wb.createSheet("phrases", 0);
		String[][] rows = {{"# Call list", ""}, {"call.start", "Start"}, {"", ""}, {"call.note", "Caf\u00e9 note"}};
		for (int row = 0; row < rows.length; row++) {
			sheet.addCell(new Label(0, row, rows[row][0]));
			sheet.addCell(new Label(1, row, rows[row][1]));
		}
		wb.write();
		wb.close();
		File out = tmp.newFolder("bundle");

		LanguageBundleGenerator.main(new String[] {xls.getPath(), out.getPath(), "messages"});

		for (String name : new String[] {"messages.properties", "messages_en.properties", "messages_en_AU.properties"}) {
			File f = new File(out, name);
			Properties p = new Properties();
			FileInputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			assertEquals(2, p.size());
			assertEquals("Start", p.getProperty("call.start"));
			assertEquals("Caf\u00e9 note", p.getProperty("call.note"));
			String text = new String(Files.readAllBytes(f.toPath()), "US-ASCII");
			assertTrue(text.startsWith("# Call list\n"));
			assertTrue(text.contains("call.note=Caf\\u00E9 note"));
		}
	}
}
