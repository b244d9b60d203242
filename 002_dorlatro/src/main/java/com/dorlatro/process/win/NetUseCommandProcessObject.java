/*
 * Holds a net use run's result: the drive letter read from its output, null if none was found, and
 * its error stream text.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;

public class NetUseCommandProcessObject extends ProcessObject {

	private String localDrive = null;
	private String errorText = null;
	
	public NetUseCommandProcessObject() {
		super();
	}

	public String getLocalDrive() {
		return localDrive;
	}

	public void setLocalDrive(String localDrive) {
		this.localDrive = localDrive;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

}
