/*
 * Media error identified by a message key, with optional key arguments and a cause, each passed
 * unchanged to the base exception's matching constructor.
 */
package com.dorlatro.medpro;

import com.dorlatro.i18n.I18NException;

public class MediaException extends I18NException {

	private static final long serialVersionUID = 7779134677275832971L;

	public MediaException(String messageKey, String messageArgs[]) {
		super(messageKey, messageArgs);
	}

	public MediaException(String messageKey) {
		super(messageKey);
	}

	public MediaException(String messageKey, String messageArgs[], Throwable cause) {
		super(messageKey, messageArgs, cause);
	}

	/**
	 * The audio player uses this form to wrap a failed format conversion as the cause.
	 */
	public MediaException(String messageKey, Throwable cause) {
		super(messageKey, cause);
	}

	
}
