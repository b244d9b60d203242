/*
 * Subclass of DBException that adds no state of its own and passes a message, and optionally a
 * cause, to its parent.
 */
package com.dorlatro.db;

public class DBBusyException 
extends DBException
{
	private static final long serialVersionUID = -3220797288747919603L;

	public DBBusyException(String msg) {
		super(msg);
	}
	
	public DBBusyException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
