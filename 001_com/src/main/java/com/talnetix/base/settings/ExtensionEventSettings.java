package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Event notification policy of an extension: notify on call start, on call end, and when the
 * extension has had no call for a quiet period.
 */
public class ExtensionEventSettings implements Serializable {
	private static final long serialVersionUID = -6625853660234701416L;

	private String extension;

	private boolean callStartEvent;

	private boolean callEndEvent;

	private boolean quietExtensionEvent;

	// Quiet period in minutes
	private int quietExtensionPeriod;

	public ExtensionEventSettings() {
		extension = "";
		callStartEvent = false;
		callEndEvent = false;
		quietExtensionEvent = false;
		quietExtensionPeriod = 60;
	}

	public ExtensionEventSettings(ExtensionEventSettings other) {
		extension = other.extension;
		callStartEvent = other.callStartEvent;
		callEndEvent = other.callEndEvent;
		quietExtensionEvent = other.quietExtensionEvent;
		quietExtensionPeriod = other.quietExtensionPeriod;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public boolean isCallStartEvent() {
		return callStartEvent;
	}

	public void setCallStartEvent(boolean callStartEvent) {
		this.callStartEvent = callStartEvent;
	}

	public boolean isCallEndEvent() {
		return callEndEvent;
	}

	public void setCallEndEvent(boolean callEndEvent) {
		this.callEndEvent = callEndEvent;
	}

	public boolean isQuietExtensionEvent() {
		return quietExtensionEvent;
	}

	public void setQuietExtensionEvent(boolean quietExtensionEvent) {
		this.quietExtensionEvent = quietExtensionEvent;
	}

	public int getQuietExtensionPeriod() {
		return quietExtensionPeriod;
	}

	public void setQuietExtensionPeriod(int quietExtensionPeriod) {
		this.quietExtensionPeriod = quietExtensionPeriod;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nExtensionEventSettings");
		sb.append("\nextension = "); sb.append(extension);
		sb.append("\ncallStartEvent = "); sb.append(callStartEvent);
		sb.append("\ncallEndEvent = "); sb.append(callEndEvent);
		sb.append("\nquietExtensionEvent = "); sb.append(quietExtensionEvent);
		sb.append("\nquietExtensionPeriod = "); sb.append(quietExtensionPeriod);
		sb.append("\n");
		return sb.toString();
	}
}
