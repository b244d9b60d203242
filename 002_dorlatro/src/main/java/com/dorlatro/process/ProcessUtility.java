/*
 * Runs an external command, gathers its standard output and error into buffers, and lets a
 * ProcessParser turn them into a ProcessObject. On return, the command text and the expected exit
 * value are set, and the run status tells whether the process ran.
 */
package com.dorlatro.process;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtility {

	private static Logger logger = LoggerFactory.getLogger(ProcessUtility.class);

	public static ProcessObject executeProcess(String[] shellCommand, int successExitValue, ProcessParser parser) {
		
		// The joined string only serves logging and the result. exec receives the array, so an
		// argument containing spaces stays one argument.
		String shellCommandString = "";
		for (int idx = 0; idx < shellCommand.length; idx++) {
			shellCommandString += shellCommand[idx];
			if (idx < (shellCommand.length - 1)) {
				shellCommandString += " ";
			}
		}
		shellCommandString = shellCommandString.trim();

		if (logger.isDebugEnabled()) {
			logger.debug("Executing command \"" + shellCommandString + "\"");
		}
		
		ProcessObject processObject = null;
		
		try {
			Runtime runtime = Runtime.getRuntime();
			Process p = runtime.exec(shellCommand);

			StringBuffer outsb = new StringBuffer();
			StringBuffer errsb = new StringBuffer();
			InputStreamGobbler outGobbler = new InputStreamGobbler(p.getInputStream(), outsb);
			InputStreamGobbler errGobbler = new InputStreamGobbler(p.getErrorStream(), errsb);
			outGobbler.start();
			errGobbler.start();
			// waitFor does not wait for the gobbler threads, so they are joined before the parser
			// reads the buffers.
			int exitValue = p.waitFor();
			outGobbler.join();
			errGobbler.join();
			if (logger.isDebugEnabled()) {
				logger.debug("Got exit value " + exitValue + ", expecting exit value " + successExitValue);
			}
			if (parser == null) {
				processObject = new ProcessObject();
			} else {
				processObject = parser.parseInputStream(outsb);
				// With a success value of 0 and an exit of 2, parseErrorStream replaces the
				// result.
				if (exitValue != successExitValue) {
					processObject = parser.parseErrorStream(errsb, processObject);
				}
			}
			// OK means the process ran, not that its exit value matched, so callers must compare
			// the actual and success exit values.
			processObject.setRunStatus(ProcessObject.RUNSTATUS_OK);
			processObject.setActualExitValue(exitValue);
		} catch (IOException ioe) {
			logger.error(ioe.getMessage(), ioe);
			// Both checked exceptions arise before any parser call, so a failed run reports actual
			// exit value 0. Check the run status first.
			if (processObject == null) {
				processObject = new ProcessObject();
			}
			processObject.setRunStatus(ProcessObject.RUNSTATUS_FAILED);
		} catch (InterruptedException ie) {
			if (processObject == null) {
				processObject = new ProcessObject();
			}
			processObject.setRunStatus(ProcessObject.RUNSTATUS_FAILED);
		}
		processObject.setShellCommand(shellCommandString);
		processObject.setSuccessExitValue(successExitValue);

		return processObject;
	}
}
