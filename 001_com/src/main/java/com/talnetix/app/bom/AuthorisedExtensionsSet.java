package com.talnetix.app.bom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The extensions whose recordings a remote user may access. The mode says how the listed
 * extensions and extension ranges are used:
 * <ul>
 * <li>1 (ALL): every extension is authorised and the lists are not used;
 * <li>2 (THESE): only the listed extensions;
 * <li>3 (ALL_EXCEPT): every extension except the listed ones.
 * </ul>
 * A recording is authorised in mode 2 if its to or from extension is listed, and in mode 3 if
 * neither is listed.
 */
public class AuthorisedExtensionsSet implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int ALL = 1;
	public static final int THESE = 2;
	public static final int ALL_EXCEPT = 3;

	// separators of the string representation: mode|ext,ext|from-to,from-to
	private static final String PART_SEPARATOR = "|"; //$NON-NLS-1$
	private static final String ITEM_SEPARATOR = ","; //$NON-NLS-1$
	private static final String RANGE_SEPARATOR = "-"; //$NON-NLS-1$

	private int mode;
	private List<String> extensions;
	private List<ExtensionRange> ranges;

	/**
	 * An empty set in mode 1, authorising every extension.
	 */
	public AuthorisedExtensionsSet() {
		mode = ALL;
		extensions = new ArrayList<String>();
		ranges = new ArrayList<ExtensionRange>();
	}

	/**
	 * Copy constructor. The copy shares no lists with the original.
	 */
	public AuthorisedExtensionsSet(AuthorisedExtensionsSet set) {
		mode = set.mode;
		extensions = new ArrayList<String>(set.extensions);
		ranges = new ArrayList<ExtensionRange>();
		for (ExtensionRange r : set.ranges) {
			ranges.add(new ExtensionRange(r));
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void addExtension(String extension) {
		extensions.add(extension.trim());
	}

	public void removeExtension(int index) {
		extensions.remove(index);
	}

	public String getExtension(int index) {
		return extensions.get(index);
	}

	public int getExtensionCnt() {
		return extensions.size();
	}

	public void addExtensionRange(String from, String to) {
		ranges.add(new ExtensionRange(from, to));
	}

	public void removeExtensionRange(int index) {
		ranges.remove(index);
	}

	public ExtensionRange getExtensionRange(int index) {
		return ranges.get(index);
	}

	public int getExtensionRangeCnt() {
		return ranges.size();
	}

	/**
	 * @return true if the extension is listed or lies within a listed range
	 */
	public boolean isListed(String extension) {
		if (extension == null) {
			return false;
		}
		if (extensions.contains(extension.trim())) {
			return true;
		}
		for (ExtensionRange r : ranges) {
			if (r.contains(extension)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAuthorized(String extension) {
		return authorizes(isListed(extension));
	}

	public boolean isAuthorized(Recording rec) {
		return authorizes(isListed(rec.getToExtension()) || isListed(rec.getFromExtension()));
	}

	private boolean authorizes(boolean listed) {
		switch (mode) {
		case THESE:
			return listed;
		case ALL_EXCEPT:
			return !listed;
		default:
			return true;
		}
	}

	/**
	 * @return true if no extension at all is authorised (mode 2 with nothing listed)
	 */
	public boolean isNoneAuthorized() {
		return mode == THESE && extensions.isEmpty() && ranges.isEmpty();
	}

	/**
	 * @return the set as text, "mode|ext,ext|from-to,from-to", e.g. "2|201,305|400-499"
	 */
	public String getStringRepresentation() {
		StringBuffer sb = new StringBuffer();
		sb.append(mode);
		sb.append(PART_SEPARATOR);
		for (int i = 0; i < extensions.size(); i++) {
			if (i > 0) {
				sb.append(ITEM_SEPARATOR);
			}
			sb.append(extensions.get(i));
		}
		sb.append(PART_SEPARATOR);
		for (int i = 0; i < ranges.size(); i++) {
			if (i > 0) {
				sb.append(ITEM_SEPARATOR);
			}
			sb.append(ranges.get(i).toString());
		}
		return sb.toString();
	}

	/**
	 * Replaces the content with the set given as text by getStringRepresentation. A null or empty
	 * text (as a profile value that could not be decrypted gives) authorises nothing.
	 */
	public void setFromStringRepresentation(String value) {
		mode = THESE;
		extensions.clear();
		ranges.clear();
		if (value == null || value.length() == 0) {
			return;
		}
		String[] parts = value.split("\\" + PART_SEPARATOR, -1); //$NON-NLS-1$
		mode = Integer.parseInt(parts[0].trim());
		if (parts.length > 1) {
			for (String ext : parts[1].split(ITEM_SEPARATOR)) {
				if (ext.trim().length() > 0) {
					extensions.add(ext.trim());
				}
			}
		}
		if (parts.length > 2) {
			for (String range : parts[2].split(ITEM_SEPARATOR)) {
				String[] bounds = range.split(RANGE_SEPARATOR);
				if (bounds.length == 2) {
					ranges.add(new ExtensionRange(bounds[0], bounds[1]));
				}
			}
		}
	}

	@Override
	public String toString() {
		return getStringRepresentation();
	}
}
