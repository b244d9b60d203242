/*
 * Dumps a TRCX file in readable form: its header, its stream summaries sorted by key, and every
 * packet. The output goes to a sibling ".txt" file and to standard output, driven by an
 * interactive prompt in main. Each print method reads the file itself through TrcxFileUtility. A
 * failed header read becomes IllegalArgumentException, while later read failures print a stack
 * trace and return early.
 */
package com.dorlatro.file.trcx;

import com.dorlatro.file.TrcxFileUtility;
import com.dorlatro.file.trcx.stream.TrcxStreamSummary;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility for dumping contents of TRCX files.
 *
 */
public class TrcxDumpUtility {

	private static void print(String buf, PrintStream out) {
		out.println(buf);
	}
	
	/**
	 * The header is read first, so a name that is not a TRCX file fails before any ".txt" file is
	 * created. The TRCX file is then parsed again for each of the two outputs.
	 */
	public static void print(String trcxFileName) {
		TrcxFileHeader fh = null;
		try {
			fh = TrcxFileUtility.getHeader(trcxFileName);
		} catch (IOException e) {
			throw new IllegalArgumentException("Specify a TRCX file");
		}

		PrintStream fout = null;
		try {
			// For example "a.trcx" dumps to "a.trcx.txt", which is created or truncated.
			fout = new PrintStream(trcxFileName+".txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		print("TRC file: "+trcxFileName, fout);
		print("Header  "+"==========", fout);
		print(fh.toString(), fout);
		print("\nStreams  "+"==========", fout);
		printStreamSummaries(trcxFileName, fout);			
		print("\nPackets  "+"==========", fout);	
		printPackets(trcxFileName, fout);
		// Closed before the console pass so the file output is complete even if that pass fails.
		fout.close();

		print("TRC file: "+trcxFileName, System.out);
		print("Header  "+"==========", System.out);
		print(fh.toString(), System.out);
		print("\nStreams  "+"==========", System.out);
		printStreamSummaries(trcxFileName, System.out);			
		print("\nPackets  "+"==========", System.out);	
		printPackets(trcxFileName, System.out);		
	}
	
	public static void printHeader(String trcxFileName, PrintStream out) {
		try {
			TrcxFileHeader fh = TrcxFileUtility.getHeader(trcxFileName);
			print(fh.toString(), out);
		} catch (IOException e) {
			throw new IllegalArgumentException("Specify a TRCX file");
		}
	}
	
	public static void printStreamSummaries(String trcxFileName, PrintStream out) {
		TrcxFileHeader fh = null;
		try {
			fh = TrcxFileUtility.getHeader(trcxFileName);
		} catch (IOException e) {
			throw new IllegalArgumentException("Specify a TRCX file");
		}
		
		Map<Integer, TrcxStreamSummary> ssMap = null;
		try {
			ssMap = TrcxFileUtility.getStreamSummaries(trcxFileName);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}	
		
		Set<Integer> keys = ssMap.keySet();
		List<Integer> sortedKeys = new ArrayList<Integer>(keys);
		Collections.sort(sortedKeys);

		// Offset is the stream start minus the header start, clamped to 0. Example: header 1000
		// and stream 1250 give 250, while stream 900 gives 0.
		long startTimeOffest = -1;
		for (Integer sId : sortedKeys) {
			TrcxStreamSummary ss = ssMap.get(sId);
			startTimeOffest = ss.startTimePosition >= fh.getStartTime()
							? ss.startTimePosition - fh.getStartTime()
							: 0;
			print("MediaStream "+ss.streamNumber+" (offset "+startTimeOffest+"):", out);
			print(ss.toString(), out);
		}
	}

	public static void printPackets(String trcxFileName, PrintStream out) {
		try {
			// The header is read here only to reject files that are not TRCX before the reader is
			// opened.
			TrcxFileUtility.getHeader(trcxFileName);
		} catch (IOException e) {
			throw new IllegalArgumentException("Specify a TRCX file");
		}
		
		TrcxFileReader fr = null;
		try {
			fr = new TrcxFileReader(new File(trcxFileName));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		TrcxFilePacket p = null;
		// Reads until EOFException marks the end of the data, or until any other IOException stops
		// the dump. EOFException is a subclass of IOException, so its catch must come before the
		// IOException catch.
		while(true) {
			try {
				p = fr.getPacket();
				print(p.toString(), out);
			} catch (TrcxSkipException e) {
				// junk data skipped - keep reading
				e.printStackTrace();
				continue;
			} catch (EOFException eof) {
				// expected at end of file 
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		fr.close();
	}
	
	/**
	 * Interactive command-line command processor for TRCX dump utility tasks
	 * @param args
	 */
	public static void main(String[] args) {
		String fileName = null;
		
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		while(true) {
			System.out.print("TRC file name:> ");
			try {
				fileName = br.readLine();
				// A blank line re-prompts. End of input (null), "q", or any exception, including
				// IllegalArgumentException for a file that is not TRCX, all fall through to close
				// and exit.
				if ((fileName != null) && ("".compareTo(fileName) == 0))
					continue;
				if ((fileName != null) && ("q".compareTo(fileName) != 0)) {
					// With NOFOLLOW_LINKS the path itself is checked, so a symbolic link counts as
					// present even when its target does not exist.
					if (!Files.exists(Paths.get(fileName), LinkOption.NOFOLLOW_LINKS)) {
						System.out.println("\nCannot locate "+fileName);
						continue;
					}
					print(fileName);
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// quit requested, end of input or input failed
			try {
				br.close();
			} catch(IOException e) { /* okay - we are quiting */ } 
			System.out.println("\nBye");
			break;
		}
	}

}
