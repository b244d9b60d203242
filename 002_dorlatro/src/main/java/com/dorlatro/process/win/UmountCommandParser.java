/*
 * Builds an UmountCommandProcessObject and ignores standard output; parseErrorStream stores the
 * error text on the object passed in, which must be of that type.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessParser;

public class UmountCommandParser implements ProcessParser {
	public UmountCommandParser() {
	}
	
	@Override
	public ProcessObject parseInputStream(StringBuffer outsb) {
		return new UmountCommandProcessObject();
	}

	@Override
	public ProcessObject parseErrorStream(StringBuffer errsb, ProcessObject po) {
		UmountCommandProcessObject upo = (UmountCommandProcessObject) po;
		
		upo.setErrorText(errsb.toString());
		
		return upo;
	}


}
