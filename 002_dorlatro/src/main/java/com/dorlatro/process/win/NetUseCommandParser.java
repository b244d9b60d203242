/*
 * Turns net use output into a NetUseCommandProcessObject and stores standard error as its error
 * text.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessParser;

public class NetUseCommandParser implements ProcessParser {

	@Override
	public ProcessObject parseInputStream(StringBuffer outsb) {
		NetUseCommandProcessObject po = new NetUseCommandProcessObject();
		
		// Takes the characters at indexes 6 and 7 when 7 is a colon, e.g. "Drive Z: ..." gives
		// "Z:"; otherwise the drive stays null.
		if (outsb.length() > 8 && outsb.charAt(7) == ':') {
			String localDrive = new String("" + outsb.charAt(6) + outsb.charAt(7));
			po.setLocalDrive(localDrive);
		}
		
		return po;
	}

	@Override
	public ProcessObject parseErrorStream(StringBuffer errsb, ProcessObject po) {
		NetUseCommandProcessObject ncpo = (NetUseCommandProcessObject) po;
		
		ncpo.setErrorText(errsb.toString());
		
		return ncpo;
	}

}
