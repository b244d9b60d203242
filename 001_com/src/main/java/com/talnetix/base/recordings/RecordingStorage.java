/*
 * Places each recording at a path of the form base/yyyyMMdd/channel/HHmmss.TRC under /var/calls,
 * built from its start time and channel number. It also creates the matching directories and
 * removes them again when they are empty. The date and time formatters are static and shared by
 * all callers.
 */
package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingStorage {
	static private Logger logger = LoggerFactory.getLogger("recordings");
	private static final String BASE_DIRECTORY = File.separator + "var" + File.separator + "calls";
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");

	/**
	 * Passing true deletes every file and directory under the base, including the base directory
	 * itself.
	 */
	public static void removeAllDirectories() {
		removeBelow(new File(BASE_DIRECTORY), true);
	}

	/**
	 * Works depth first, so children are handled before their parent; with alwaysDelete false,
	 * files are kept and only directories left empty are removed.
	 */
	private static void removeBelow(File dir, boolean alwaysDelete) {
		if ( dir.isDirectory() ) {
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++ ) {
				removeBelow(new File(dir, children[i]), alwaysDelete);
			}
			// The directory is listed again because the recursive calls may have emptied it.
			String[] children1 = dir.list();
			if ( alwaysDelete || children1.length == 0 ) {
				logger.debug("Removing " + dir.getAbsolutePath());
				dir.delete();
			}
		} else {
			if ( alwaysDelete )
				dir.delete();
		}
	}

	public static String getBaseDir() {
		StringBuffer path = new StringBuffer();
		path.append(BASE_DIRECTORY);
		return path.toString();
	}

	/**
	 * Creates the same date and channel directories that getPath puts the file in, along with any
	 * missing parents.
	 */
	public static void makeDirectories(Recording recording) {
		String separator = File.separator;
		StringBuffer path = new StringBuffer();
		EmbeddedDB.getInstance().getGeneralSettings().getRecorderID();
		String startDate = dateFormatter.format(recording.getStartDateTime());
		timeFormatter.format(recording.getStartDateTime());
		path.append(BASE_DIRECTORY);
		path.append(separator);
		path.append(startDate);
		path.append(separator);
		path.append(recording.getChannelNumber());

		new File(path.toString()).mkdirs();
	}

	/**
	 * Deletes the file and removes its channel and date directories if they are left empty.
	 * 
	 * @param path
	 * @return whether the file was deleted
	 */
	public static boolean deleteFile(String path) {
		// keep the leading separator so absolute paths stay absolute
		String filePath = path.startsWith(File.separator) ? File.separator : "";
		String channelPath = "";
		String datePath = "";
		boolean success = (new File(path)).delete();

		// remove empty directories
		StringTokenizer st = new StringTokenizer(path, File.separator);
		while (st.hasMoreTokens()) {
			datePath = channelPath;
			channelPath = filePath;
			String token = st.nextToken();
			filePath += token + File.separator;
		}

		// The channel directory is removed first so the date directory can then be empty.
		File dir = new File(channelPath);
		if ( dir.isDirectory() && dir.list().length == 0 ) {
			System.out.println("erase" + dir.getAbsoluteFile());
			dir.delete();
		}

		dir = new File(datePath);
		// Directory cleanup runs even if the file delete failed, and the return value reflects
		// only the file delete.
		if ( dir.isDirectory() && dir.list().length == 0 ) {
			System.out.println("erase" + dir.getAbsoluteFile());
			dir.delete();
		}

		return success;
	}

	/**
	 * For example, channel 7 gives /var/calls/<yyyyMMdd>/7/<HHmmss>.TRC; two calls on one channel
	 * that start in the same second get the same path.
	 */
	public static String getPath(Recording recording) {
		String separator = File.separator;
		StringBuffer path = new StringBuffer();
		EmbeddedDB.getInstance().getGeneralSettings().getRecorderID();
		String startDate = dateFormatter.format(recording.getStartDateTime());
		String startTime = timeFormatter.format(recording.getStartDateTime());
		path.append(BASE_DIRECTORY);
		path.append(separator);
		path.append(startDate);
		path.append(separator);
		path.append(recording.getChannelNumber());
		path.append(separator);
		path.append(startTime);
		path.append(".TRC");
		return path.toString();
	}

}
