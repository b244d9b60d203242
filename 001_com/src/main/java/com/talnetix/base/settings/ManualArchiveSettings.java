package com.talnetix.base.settings;

/**
 * Settings of the manual archive: the archive target plus the calls to archive.
 */
public class ManualArchiveSettings extends ArchiveSettings {
	private static final long serialVersionUID = 4578839436065125872L;

	// The calls to archive, an ArchiveCallsType code
	private int callsType;

	/**
	 * Defaults to archiving the calls that have not been archived yet.
	 */
	public ManualArchiveSettings() {
		super();
		callsType = ArchiveCallsType.UNARCHIVED_CALLS.getType();
	}

	public int getCallsType() {
		return callsType;
	}

	public void setCallsType(int callsType) {
		this.callsType = callsType;
	}

	@Override
	public String toString() {
		return super.toString() + "callsType = " + callsType + "\n";
	}
}
