package com.dorlatro.process;

/**
 * Interface to be implemented by clients of {@link ProcessUtility} to extract
 * output and error information from the executed process.
 */
public interface ProcessParser {

	/**
	 * Called for every run that has a parser; the result is used as the process object.
	 */
	ProcessObject parseInputStream(StringBuffer outsb);
	/**
	 * Called only when the exit value differs from the expected success value, with the object
	 * from parseInputStream.
	 */
	ProcessObject parseErrorStream(StringBuffer outsb, ProcessObject po);
}
