/*
 * Extends the process result with the captured output and error text. Both start as empty strings,
 * and the copy constructor carries them over along with the inherited fields.
 */
package com.dorlatro.process;

public class CommandProcessObject extends ProcessObject {
	
	private String outputText;
	private String errorText;

	public CommandProcessObject() {
		super();
		outputText = "";
		errorText = "";
	}

	public CommandProcessObject(CommandProcessObject other) {
		super(other);
		this.outputText = other.outputText;
		this.errorText = other.errorText;
	}

	public String getOutputText() {
		return outputText;
	}

	public void setOutputText(String output) {
		this.outputText = output;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
