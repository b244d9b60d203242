/*
 * Holds the outcome of running an external command: whether it ran, the joined command text, and
 * the exit value observed compared with the one counted as success.
 */
package com.dorlatro.process;

public class ProcessObject {

	public static final int RUNSTATUS_OK = 0;
	public static final int RUNSTATUS_FAILED = -1;
	
	private int runStatus;
	private String shellCommand;
	private int actualExitValue;
	private int successExitValue;

	public ProcessObject() {
		// A new object reports failure until the runner explicitly marks it OK.
		runStatus = RUNSTATUS_FAILED;
		shellCommand = null;
		actualExitValue = 0;
		successExitValue = 0;
	}

	public ProcessObject(ProcessObject other) {
		this.runStatus = other.runStatus;
		if (other.shellCommand != null) {
			// Strings are immutable, so sharing the reference gives the copy the same command
			// text.
			this.shellCommand = other.shellCommand;
		} else {
			this.shellCommand = null;
		}
		this.actualExitValue = other.actualExitValue;
		this.successExitValue = other.successExitValue;
	}

	public int getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}

	public String getShellCommand() {
		return shellCommand;
	}

	public void setShellCommand(String command) {
		this.shellCommand = command;
	}

	public int getActualExitValue() {
		return actualExitValue;
	}

	public void setActualExitValue(int exitValue) {
		this.actualExitValue = exitValue;
	}

	public int getSuccessExitValue() {
		return successExitValue;
	}

	public void setSuccessExitValue(int successExitValue) {
		this.successExitValue = successExitValue;
	}
}
