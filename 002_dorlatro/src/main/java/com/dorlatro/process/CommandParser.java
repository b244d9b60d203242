/*
 * Turns captured process output into a CommandProcessObject. parseInputStream wraps standard
 * output in a new object. parseErrorStream, called afterwards with that object, returns a copy
 * that carries the error text.
 */
package com.dorlatro.process;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandParser implements ProcessParser {

	private static Logger logger = LoggerFactory.getLogger(CommandParser.class);

	/**
	 * @see com.dorlatro.process.ProcessParser#parseInputStream(java.lang.StringBuffer)
	 */
	@Override
	public ProcessObject parseInputStream(StringBuffer outsb) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Parsing output stream with content\n" + outsb.toString());
		}
		CommandProcessObject po = new CommandProcessObject();
		po.setOutputText(outsb.toString());

		return po;
	}

	/**
	 * @see com.dorlatro.process.ProcessParser#parseErrorStream(java.lang.StringBuffer, com.dorlatro.process.ProcessObject)
	 */
	@Override
	public ProcessObject parseErrorStream(StringBuffer errsb, ProcessObject po) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Parsed error stream with content\n" + errsb.toString());
		}
		// The cast requires po to be a CommandProcessObject, such as the one from
		// parseInputStream. Copying leaves the passed object unchanged.
		CommandProcessObject cpo = (CommandProcessObject)po;
		CommandProcessObject poCopy = new CommandProcessObject(cpo);
		poCopy.setErrorText(errsb.toString());
		return poCopy;
	}
}
