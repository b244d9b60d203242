/*
 * Holds a single raid clean flag, which stays false until setClean(true) is called.
 */
package com.talnetix.os;

/**
 * Represents disk raid data. Examples:
 * clean
 *  
 * 
 */
public class DiskRaidInfoProcessObject extends ProcessObject {

  private boolean clean = false;

  public boolean isClean() {
	return clean;
}

public void setClean(boolean clean) {
	this.clean = clean;
}

  public DiskRaidInfoProcessObject() {
	super();

  }

  

}
