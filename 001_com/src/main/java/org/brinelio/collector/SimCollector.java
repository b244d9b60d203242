/*
 * Simulates a line source by replaying lines from sim_data/sim.txt, one every three seconds on a
 * background thread, and wraps to the first line after the last. Only lines after a line exactly
 * equal to "Captured Lines" are used. If none load, a single built-in line is replayed.
 */
package org.brinelio.collector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class SimCollector implements Collector {
	private static Logger logger = Logger.getLogger("org.brinelio.collector");
	private String test = "28-OCT-88 14:49:17 02 INCOMING 01:03 00:00:00 000 003.33 -- ---";
	private CollectorListener listener;
	private boolean running;
	private ArrayList testStrings;
	private int currentString =0;

	public SimCollector(CollectorSettings settings) {
		init();
	}
	
	public SimCollector(Element element) {
		init();
	}

	private void init() {
		try {
			testStrings = new ArrayList();
			// The path is relative to the working directory; a missing file leaves the list empty,
			// and the fallback below applies.
			BufferedReader in = new BufferedReader(new FileReader("sim_data" + File.separator + "sim.txt"));
			String str;

			// skip everything up to the "Captured Lines" marker
			while(((str = in.readLine()) != null) && !str.equals("Captured Lines")) {
			}

			// If the marker never appears, the loop above has consumed the whole file and nothing
			// is added.
			while( ( (str = in.readLine()) != null) ) {
				testStrings.add(str);
			}
			System.out.println("Sim loaded " + testStrings.size() + " cdr strings");
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Keeps at least one entry, so get(currentString) in sendNextStrings always has an
		// element.
		if( testStrings.size() == 0)
			testStrings.add(test);
		
		logger.info("Starting sim collector");
		running = true;
		
		Thread t1 = new Thread(new Runnable()
		{
			public void run() {
				while (running) {
					sendNextStrings();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						;
					}

				}
			}
		});
		t1.setName("ClientSocketCollector:readFromSocket");
		t1.start();
	}
	
	private void sendNextStrings() {
		if( listener != null ) {
			// The index moves only while a listener is set, so no lines are skipped before
			// addListener. With 3 lines the index runs 0, 1, 2, then resets to 0.
			listener.handleLine((String)testStrings.get(currentString++));
		}
		if( currentString >= testStrings.size())
			currentString = 0;
	}

	public void addListener(CollectorListener listener) {
		this.listener = listener;
	}

	public boolean isRunning() {
		// Returns true even after close().
		return true;
	}

	public void close() {
		running = false;
	}

}
