package com.dorlatro.db;

/**
 * Base of the DB exceptions; carries a message and an optional cause.
 */
public class DBException 
extends Exception
{
	private static final long serialVersionUID = 1L;

	public DBException(String msg) {
		super(msg);
	}
	
	public DBException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
