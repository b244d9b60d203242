package com.dorlatro.file;

/**
 * Receiver for verifier output; error calls pass message keys, such as "error.media.file.read",
 * rather than final text.
 */
public interface TrcFileIntegrityVerifierListener
{
	/**
	 * Handle informational messages
	 * @param	message from the integrity check as they progress
	 */
	void handleIntegrityProgress (String message);

	/**
	 * Handle a error message
	 * @param	messageKey key that identifies the error message
	 */
	void handleIntegrityError (String messageKey);

	/**
	 * Handle a error message
	 * @param	messageKey key that identifies the error message
	 * @param	name name to include in the message
	 */
	void handleIntegrityError (String messageKey, String name);

	/**
	 * Handle displaying data output for dumps
	 * @param	txt dump data to display
	 */
	void handleIntegrityDump (String txt);


}
