/*
 * Holds whether a ping got a reply; reachable starts false and is set by the parser.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;

public class PingCommandProcessObject extends ProcessObject {

	private boolean reachable = false;
	
	public PingCommandProcessObject() {
		super();
	}
	
	public void setReachable(boolean reachable) {
		this.reachable = reachable;
	}
	
	public boolean isReachable() {
		return this.reachable;
	}
}
