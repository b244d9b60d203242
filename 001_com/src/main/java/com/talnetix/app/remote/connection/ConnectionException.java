package com.talnetix.app.remote.connection;

/**
 * Thrown when a connection to a recorder cannot be made or has been lost.
 */
public class ConnectionException extends Exception
{
	private static final long serialVersionUID = 3361245013984290157L;

	public ConnectionException(String reason)
	{
		super(reason);
	}
}
