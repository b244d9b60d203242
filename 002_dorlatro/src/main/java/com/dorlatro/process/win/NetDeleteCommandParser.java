/*
 * Builds a NetDeleteCommandProcessObject and ignores standard output; parseErrorStream stores the
 * error text on the object passed in, which must be of that type.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessParser;

public class NetDeleteCommandParser implements ProcessParser {

	@Override
	public ProcessObject parseInputStream(StringBuffer outsb) {
		return new NetDeleteCommandProcessObject();
	}

	@Override
	public ProcessObject parseErrorStream(StringBuffer errsb, ProcessObject po) {
		NetDeleteCommandProcessObject ndpo = (NetDeleteCommandProcessObject)po;
		
		ndpo.setErrorText(errsb.toString());
		
		return ndpo;
	}

}
