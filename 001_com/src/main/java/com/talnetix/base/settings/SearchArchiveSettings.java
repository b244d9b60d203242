package com.talnetix.base.settings;

/**
 * Settings of the archive searched by the embedded UI: the archive target plus the name of the
 * archive folder on a network share.
 */
public class SearchArchiveSettings extends ArchiveSettings {
	private static final long serialVersionUID = -1164156090773198262L;

	// Archive folder below the share path; empty when none is chosen
	private String nsArchive;

	public SearchArchiveSettings() {
		super();
		// Empty rather than null: callers compare it with "" directly.
		nsArchive = "";
	}

	public String getNsArchive() {
		return nsArchive;
	}

	public void setNsArchive(String nsArchive) {
		this.nsArchive = nsArchive;
	}

	@Override
	public String toString() {
		return super.toString() + "nsArchive = " + nsArchive + "\n";
	}
}
