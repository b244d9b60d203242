/*
 * JUnit 3 tests for the storage layout. testGetPath creates directories and writes new-style
 * header files at the real storage paths, and testTraverse deletes files under a relative
 * recordings directory.
 */
package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class RecordingStorageTest extends TestCase {

	/**
	 * Constructor for RecordingStorageTest.
	 * 
	 * @param arg0
	 */
	public RecordingStorageTest(String arg0) {
		super(arg0);
	}

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testGetPath() throws Exception {
		FileHeader header = new FileHeader();
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 10; i++) {
			// roll changes a single field without carrying into larger ones, so days wrap within
			// the month and minutes within the hour; 10 days times channels 0 to 3 give 40 files.
			calendar.roll(Calendar.DATE, true);
			for (short j = 0; j < 4; j++) {
				calendar.roll(Calendar.MINUTE, true);
				Recording recording = new Recording("", j, calendar.getTime());
				String path = RecordingStorage.getPath(recording);
				System.out.println(path);
				RecordingStorage.makeDirectories(recording);
				FileOutputStream out = new FileOutputStream(path);
				header.writeRecording(recording, out);
				out.close();
			}
		}
	}

	public void testTraverse() {
		visitAllFiles(new File("recordings"));
	}

	/**
	 * Deletes only non-directory entries, so the directory tree itself is left in place.
	 */
	public static void visitAllFiles(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();

			Arrays.sort(children);
			for (int i = 0; i < children.length; i++) {
				visitAllFiles(new File(dir, children[i]));
			}
		} else {
			dir.delete();
		}
	}

	public static Test suite() {
		return new TestSuite(RecordingStorageTest.class);
	}

	public static void main(String[] args) {
		TestRunner.run(suite());
	}
}
