/*
 * Holds a drive-deletion run's result; only the error stream text is kept, null until set.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;

public class NetDeleteCommandProcessObject extends ProcessObject {

	private String errorText = null;
	
	public NetDeleteCommandProcessObject() {
		super();
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

}
