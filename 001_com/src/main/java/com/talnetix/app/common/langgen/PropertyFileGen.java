package com.talnetix.app.common.langgen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * PropertyFileGen reads from the language spreadsheet (languageLinuxNew.xls)
 * and renders the property files used.
 * 
 */
public class PropertyFileGen {

	Sheet sheet;

	/** The spreadsheet and the destination directories; main takes them from its arguments when given. */
	static String xlsFileName = "src\\com\\arunta\\app\\common\\langgen\\languageLinuxNew.xls";
	static String[] destinationDirs = new String[] {"src\\com\\arunta\\app\\embeddedui", "TotalRecall\\linuxRTEnv\\home\\totalrecall"};
	
	/**
	 * Reads sheet 0 of the workbook and writes every property file before closing it; relative
	 * paths resolve against the working directory.
	 */
	public PropertyFileGen() throws BiffException, IOException {
		Workbook workbook = Workbook.getWorkbook(new File(xlsFileName));
	    sheet =  workbook.getSheet(0);
	    writePropertyFiles();           
	    workbook.close();
	}
	
	static String escapeUnicodeString(String str, boolean escapeAscii) {
		String tStr=str.trim();
		String ostr=new String();

		for (int i=0;i<tStr.length();i++) {
			// The index steps one char at a time, so for a supplementary character the high
			// surrogate yields the full code point (more than four hex digits) and the low
			// surrogate is then escaped again on its own.
			int cp=tStr.codePointAt(i);
			if (!escapeAscii && cp>= 32 && cp <= 126) {
				ostr+=tStr.charAt(i);
			} else {
				ostr+="\\u";
				String hex=Integer.toHexString(cp);
				if (hex.length()==1) ostr+="000";
				if (hex.length()==2) ostr+="00";
				if (hex.length()==3) ostr+="0";
				ostr+=hex.toUpperCase(Locale.ENGLISH);	
			}
		}
		return ostr;
	}

	/**
	 * Writes out a property file
	 * @param name the file name to write to
	 * @param keyCol the column used for key
	 * @param valueCol the colum used for value
	 * @param country the string description of the country
	 * @throws IOException
	 */
	public void writePropertyFile(String name, int keyCol, int valueCol, String country) throws IOException {
		System.out.println("Writing " + country);
		name = name.replace('\\', File.separatorChar);
		FileWriter writer = new FileWriter(name);
		BufferedWriter bWriter = new BufferedWriter(writer);
		// Writes one line per sheet row in row order, so rows with an empty key come out as blank
		// lines and the file layout follows the spreadsheet.
		for (int row = 0 ; row < sheet.getRows(); ++ row) {		
			String key = sheet.getCell(keyCol, row).getContents();
			if (key != null) { 
				if (key.equals("")) {
					bWriter.write("\n");
				} else {
					// Only the value is escaped; the key is written as it stands, so keys must not
					// need properties escaping.
					String value = sheet.getCell(valueCol, row).getContents();
					String cValue = escapeUnicodeString(value, false);
					bWriter.write(key+"="+cValue+"\n");
				}
			}
		}            
		bWriter.flush();
		bWriter.close();
	}
	
	/**
	 * Check the property file if there are errors.
	 * @param name the file name to check
	 */
	public void checkPropertyFile(String name) {
		// Loads the file through Properties only to surface parse errors as stack traces; the
		// loaded values are thrown away.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(name.replace('\\', File.separatorChar));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}    	
	    
	    Properties properties = new Properties();		
   	    try {
   	    	properties.load(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}		
	}
	
	/**
	 * Writes the property files for each language into every
	 * destination directory.
	 * 
	 * @throws IOException
	 */
	public void writePropertyFiles() throws IOException {
            
        // Every language file is written into each of these directories in turn, and each file is
        // checked right after it is written.
        for (int idx=0; idx<destinationDirs.length; idx++) {
            String dirName = destinationDirs[idx];
            System.out.println("-----------");
            System.out.println("Populating: " + dirName);
            // Default and English both come from column 1; column 0 always holds the key.
            writePropertyFile(dirName+"\\language.properties", 0, 1, "Default");
            checkPropertyFile(dirName+"\\language.properties");
            
            writePropertyFile(dirName+"\\language_en.properties", 0, 1, "English");
            checkPropertyFile(dirName+"\\language_en.properties");
            
            writePropertyFile(dirName+"\\language_it_IT.properties", 0, 2, "Italian");
            checkPropertyFile(dirName+"\\language_it_IT.properties");
                        
            writePropertyFile(dirName+"\\language_es_ES.properties", 0, 3, "Spanish");
            checkPropertyFile(dirName+"\\language_es_ES.properties");
    
            writePropertyFile(dirName+"\\language_pt_PT.properties", 0, 4, "Portuguese");
            checkPropertyFile(dirName+"\\language_pt_PT.properties");
            
            writePropertyFile(dirName+"\\language_pt_BR.properties", 0, 5, "Brazilian Portuguese");
            checkPropertyFile(dirName+"\\language_pt_BR.properties");
            
            // Uses column 5, the same as pt_BR, so both files get identical content.
            writePropertyFile(dirName+"\\language_br_BR.properties", 0, 5, "Brazillian");
            checkPropertyFile(dirName+"\\language_br_BR.properties");
            
            writePropertyFile(dirName+"\\language_zh_CN.properties", 0, 6, "Simplified Chinese");
            checkPropertyFile(dirName+"\\language_zh_CN.properties");
            
            writePropertyFile(dirName+"\\language_ko_KR.properties", 0, 7, "Korean");
            checkPropertyFile(dirName+"\\language_ko_KR.properties");

            writePropertyFile(dirName+"\\language_ja_JP.properties", 0, 8, "Japanese");
            checkPropertyFile(dirName+"\\language_ja_JP.properties");
            
            writePropertyFile(dirName+"\\language_ar_SA.properties", 0, 9, "Arabic Islamic");
            checkPropertyFile(dirName+"\\language_ar_SA.properties");
            
            writePropertyFile(dirName+"\\language_ar_EG.properties", 0, 10, "Arabic Gregorian");
            checkPropertyFile(dirName+"\\language_ar_EG.properties");
            
            writePropertyFile(dirName+"\\language_fr_FR.properties", 0, 11, "French");
            checkPropertyFile(dirName+"\\language_fr_FR.properties");
            
            writePropertyFile(dirName+"\\language_id_ID.properties", 0, 12, "Indonesian");
            checkPropertyFile(dirName+"\\language_id_ID.properties");
            
            writePropertyFile(dirName+"\\language_af_ZA.properties", 0, 13, "Africaans");
            checkPropertyFile(dirName+"\\language_af_ZA.properties");
            
            writePropertyFile(dirName+"\\language_zh_TW.properties", 0, 14, "Traditional Chinese");
            checkPropertyFile(dirName+"\\language_zh_TW.properties");
        }
	}
		
	/**
	 * Utility to count the occurances of a string in 
	 * a big string buffer.
	 * 
	 * @param shortString the string to count
	 * 	 
	 * @param bigString the big string buffer
	 * 
	 * @return the number of occurances found.
	 */
	public static int countOccurances(String shortString, String bigString) {
		// Counts non-overlapping matches: after each hit the search resumes past the matched text,
		// so "aa" occurs once in "aaa".
		String myString = new String(bigString);
		int count = 0;
		int i = myString.indexOf(shortString);	
		while (i >= 0) {
			count++;
			myString = myString.substring(i + shortString.length());
			i = myString.indexOf(shortString);
		}
		return count;
	}
	
	/** Arguments, when given: the spreadsheet, then one or more destination directories. */
	public static void main(String[] args) throws BiffException, IOException {		
		if (args.length >= 2) {
			xlsFileName = args[0];
			destinationDirs = Arrays.copyOfRange(args, 1, args.length);
		}
		new PropertyFileGen();		
	}	
}
