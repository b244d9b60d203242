package com.dorlatro.i18n;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class LanguageBundleGenerator {
	
	private String xlsFileName;
	private String outDirName;
	private String bundleName;
	/**
	 * Sheet being written; writePropertyFiles sets it before writePropertyFile reads it.
	 */
	private Sheet sheet;
			
	// Helper to escape special unicode chars in property strings.
	// Converts to \\uxxxx notation.
	private String escapeUnicodeString(String str, boolean escapeAscii) {
		// Values are trimmed first, so leading and trailing whitespace never reaches the file.
		String tStr = str.trim();
		String ostr = new String();
		
		for (int i = 0; i < tStr.length(); i++) {
			int cp = tStr.codePointAt(i);
	
			// If we're not ascii, or we escape all ascii then spit out escaped form
			if (escapeAscii || cp < 32 || cp > 126) {
				
				// Escape unicode
				ostr += "\\u";
				
				// Hex encode, left padding as required
				String hex = Integer.toHexString(cp);
				if (hex.length() == 1)
					ostr += "000";
				else if (hex.length() == 2)
					ostr += "00";
				else if (hex.length() == 3)
					ostr += "0";
				
				// Append encoded character
				ostr += hex.toUpperCase(Locale.ENGLISH);
				
			} else {
				
				// Not very unicode but just an ascii letter/symbol
				ostr += tStr.charAt(i);
			}
		}
		
		return ostr;
		
	}

	// Write out given xls sheet to a properties file
	private void writePropertyFile(String name, int keyCol, int valueCol) throws IOException {
		FileWriter writer = new FileWriter(name);
		BufferedWriter bWriter = new BufferedWriter(writer);
		
		for (int row = 0; row < sheet.getRows(); row++) {
			String key = sheet.getCell(keyCol, row).getContents();
			
			// A row whose key is empty yields a blank line, which keeps the sheet's spacing in the
			// file.
			if (key != null) {
				if (key.equals("")) {
					bWriter.write("\n");
			
				} else {
					String value = sheet.getCell(valueCol, row).getContents();

					// Non-ASCII characters are written in the properties file's
					// unicode escape notation (i.e. \\uxxxx)
					String cValue = escapeUnicodeString(value, false);
				
					// Comment rows are written as the key alone; their value is escaped but not
					// used.
					if (key.startsWith("#")) {
						bWriter.write(key + "\n");
					} else {
						bWriter.write(key + "=" + cValue + "\n");
					}
				}
			}
		}
		
		bWriter.flush();
		bWriter.close();
	}
	
	public void checkPropertyFile(String name) {
		FileInputStream fis = null; 
		try {
			fis = new FileInputStream(name);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		
		Properties p = new Properties();
		try {
			// The loaded properties are discarded; loading only checks that the written file
			// parses, and failures are printed, not thrown.
			p.load(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				fis.close();
			} catch (IOException e) {}
		}
	}
	
	// Dump sheets as various properties files
	public void writePropertyFiles() throws BiffException, IOException {
		Workbook workbook = Workbook.getWorkbook(new File(xlsFileName));
		
		try {
			sheet = workbook.getSheet(0);
			System.out.println("Loaded phrases, rows: " + sheet.getRows() + ", columns: " + sheet.getColumns());
			
			// Dump trunk sheet
			String fileName = outDirName + File.separator + bundleName + ".properties";
			System.out.println("Writing " + fileName);
			// All three files are written from the same columns 0 and 1, so their contents match.
			writePropertyFile(fileName, 0, 1);
			checkPropertyFile(fileName);

			// Dump trunk sheet
			fileName = outDirName + File.separator + bundleName + "_en.properties";
			System.out.println("Writing " + fileName);
			writePropertyFile(fileName, 0, 1);
			checkPropertyFile(fileName);

			// Dump AUS sheet
			fileName = outDirName + File.separator + bundleName + "_en_AU.properties";
			System.out.println("Writing " + fileName);
			writePropertyFile(fileName, 0, 1);
			checkPropertyFile(fileName);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		workbook.close();
	}

	public LanguageBundleGenerator(String xlsFileName, String outDirName, String bundleName) {
		super();
		this.xlsFileName			= xlsFileName;
		this.outDirName				= outDirName;
		this.bundleName				= bundleName;
	}
	
	public static void main(String[] args) {
		
		if (args.length < 3) {
			System.out.println("Check arguments");
			System.exit(1);
		}
		
		// Arguments are read three at a time; each triple is checked before generation, and a
		// missing workbook or output directory ends the whole run with status 1.
		for (int idx = 0; idx < args.length; idx += 3) {
			
			File f = new File(args[idx]);
			if (!f.exists()) {
				System.out.println("Missing XLS file: " + args[idx]);
				System.exit(1);
			}

			f = new File(args[idx + 1]);
			if (!f.exists()) {
				System.out.println("Missing output directory: " + args[idx + 1]);
				System.exit(1);
			}

			
			LanguageBundleGenerator lbg = new LanguageBundleGenerator(args[idx], args[idx + 1], args[idx + 2]);
			try {
				// Generate
				lbg.writePropertyFiles();
			} catch (Exception e) {
				// A failed triple is printed and the loop goes on with the next one.
				e.printStackTrace();
			}
			
		}
		
		
	}
	
}
