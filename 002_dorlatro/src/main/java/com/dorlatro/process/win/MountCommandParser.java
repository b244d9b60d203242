/*
 * Turns mount output into a MountCommandProcessObject, taking the letter from the start of
 * standard output and storing standard error as error text.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessParser;

public class MountCommandParser implements ProcessParser {

	public MountCommandParser() {
	}

	@Override
	public ProcessObject parseInputStream(StringBuffer outsb) {
		MountCommandProcessObject po = new MountCommandProcessObject();
		
		// Output must have more than two characters with a colon second, e.g. "Z: ..." gives "Z:";
		// otherwise the drive stays null.
		if (outsb.length() > 2 && outsb.charAt(1) == ':') {
			String localDrive = new String("" + outsb.charAt(0) + outsb.charAt(1));
			po.setLocalDrive(localDrive);
		}
		
		return po;
	}

	@Override
	public ProcessObject parseErrorStream(StringBuffer errsb, ProcessObject po) {
		MountCommandProcessObject mpo = (MountCommandProcessObject) po;
		
		mpo.setErrorText(errsb.toString());
		
		return mpo;
	}

}
