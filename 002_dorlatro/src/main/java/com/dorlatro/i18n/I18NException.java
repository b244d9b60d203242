package com.dorlatro.i18n;

/*
 * I18N exception - for use to pass error details from lower Totalrecall layers up to GUI layer.
 * GUI layers should call 'getMessage()' to return appropriate string in active language.
 */
public class I18NException extends Exception {

	private static final long serialVersionUID = 8186685769761740756L;	
		
	/**
	 * The key is kept untranslated; getMessage translates it on every call using the active
	 * language.
	 */
	private String	messageKey;
	private String	messageArgs[];
	
	public I18NException(String messageKey, String messageArgs[]) {
		super();
		this.messageKey     = messageKey;
		this.messageArgs	= messageArgs;
	}
	
	public I18NException(String messageKey) {
		super();
		this.messageKey     = messageKey;
		messageArgs			= null;
	}

	public I18NException(String messageKey, String messageArgs[], Throwable cause) {
		super(cause);
		this.messageKey     = messageKey;
		this.messageArgs	= messageArgs;
	}

	public I18NException(String messageKey, Throwable cause) {
		super(cause);
		this.messageKey     = messageKey;
		messageArgs			= null;
	}

	public String getMessageKey() {
		return messageKey;
	}
	
	public String[] getMessageArgs() {
		return messageArgs;
	}
	
	/**
	 * Return message translation.
	 */
	@Override
	public String getMessage() {
		// Without args the text is returned as stored; with args each %s is replaced in order.
		return (messageArgs == null) ? LanguageBundle.getInstance().getText(messageKey) : LanguageBundle.getInstance().getText(messageKey, messageArgs);
	}

}
