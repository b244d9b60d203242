/*
 * Holds an unmount run's result; only the error stream text is kept, null until set.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;

public class UmountCommandProcessObject extends ProcessObject {

	private String errorText = null;
	
	public UmountCommandProcessObject() {
		super();
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

}
