package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * An inclusive range of extensions, e.g. 200 to 299. Extensions are numbers written in digits;
 * they are compared by value.
 */
public class ExtensionRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private String from;
	private String to;

	public ExtensionRange(String from, String to) {
		this.from = from.trim();
		this.to = to.trim();
	}

	public ExtensionRange(ExtensionRange range) {
		this(range.from, range.to);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * @return true if the extension lies within the range; false for null or an extension that is
	 *         not a number
	 */
	public boolean contains(String extension) {
		if (extension == null) {
			return false;
		}
		try {
			long ext = Long.parseLong(extension.trim());
			return ext >= Long.parseLong(from) && ext <= Long.parseLong(to);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @return "from-to", the form AuthorizedExtensionsDlg reads back
	 */
	@Override
	public String toString() {
		return from + "-" + to; //$NON-NLS-1$
	}
}
