package com.talnetix.app.remote.connection;

import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.RemoteAccessController;

import java.util.Vector;

/**
 * The Dialup Manager uses the RAS Utility classes to create 
 * a dialup connection to TR.
 */
public class DialupMgr
{
	private static DialupMgr sInstance = new DialupMgr();

	private RemoteAccessController controller;
	private String phoneBookPath;

	
	public static final int RT_AUTHORIZATION_EXCEPTION = 691;
	
	/**
	 * Getter for the Dialup Manager, responsible for managing 
	 * dial supported connections
	 */
	public static DialupMgr getInstance()
	{
		return sInstance;
	}

	
	/*
	 * Constructor method for instantiating the Dialup Manager and
	 * creating a Remote Access Controller for our RAS calls
	 */
	private DialupMgr() 
	{
		phoneBookPath = FileMgr.getFullTempPath("DialupPhoneBook"); //$NON-NLS-1$

		controller = new RemoteAccessController(phoneBookPath);

	}

	public void addDialupEntry( String entryName, String phoneNumber, String modemDevice )
	{
		controller.addPhoneBookEntry(entryName, // entry name
				phoneNumber, // phone number
				modemDevice, // RAS device name
				"modem", // RAS device type
				(byte)0x81,
				(byte)0x2,
				(byte)0x3,
				(byte)0x4
				);		
	}
	
	
	/**
	 * Makes a dialup connection, given entry name, user name, and password
	 * @param entryName
	 * @param userName
	 * @param password
	 */
	public void dial( String entryName, String userName, String password) throws ConnectionException
	{

		int result = controller.dialPhoneBookEntry(entryName,
				userName,
				password
				);
		// check success
		System.out.println("Dial returned " + result);
		
		// The RAS authorization error code is checked before the general non-zero test so callers
		// can tell a rejected login from other dial failures.
		if (result==RT_AUTHORIZATION_EXCEPTION)
			throw new ConnectionException("Authorization failure");
		if (result!=0) 
		{
			throw new ConnectionException("Cannot establish dialup connection");
		}
	}
	
	/**
	 * hangup
	 */
	public void hangup()
	{

			// Hangup
			int result2 = controller.hangUpConnection();
			// A failed hangup is only printed; callers go on as if the line were down.
			if (result2!=0) {
				System.out.println("HANGUP FAILED! "+result2);
			}

		
	}

	public void removeDialupEntry( String entryName )
	{
		controller.deletePhoneBookEntry(entryName);

	}

	public String [] getModemDevices()
	{
		Vector modems = new Vector();
	//  Filter out the modems
		String [] devNames = controller.getRASDevNames();
		String [] devTypes = controller.getRASDevTypes();

		for (int k=0; k<devNames.length; k++)
			if (devTypes[k].equals("modem")) modems.add(devNames[k]);
		String [] modemNames = new String[modems.size()];

		for (int i=0; i<modems.size(); i++)
			modemNames[i]=(String)modems.elementAt(i);
		return modemNames;
	}
	
}
