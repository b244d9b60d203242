/*
 * Integer codes stored in CollectorSettings and switched on by CollectorFactory.
 */
package org.brinelio.collector;

/**
 * <p>Defines collector types</p>
 * 
 * 
 */
public class CollectorType 
{
	public static final int SIMULATOR = 0;
	public static final int UDP = 2;
	public static final int TCP_CLIENT = 3;
	public static final int TCP_SERVER = 4;
}
