/*
 * Holds one remote-UI user's settings: credentials, language, recorder (TR) profiles, resource
 * paths, network archive settings, drive letters, table column choices, ports and permission
 * flags. The constructors fill in defaults, and the copy constructor deep-copies the TR profiles
 * and archive settings. The TR profile Vector is searched linearly by instance, description,
 * profile ID, recorder ID, dialup flag or cascade host, while nextTRProfileID tracks one past the
 * highest ID seen. hashPassword produces salted PBKDF2 text, and checkPassword accepts either that
 * form or the older encrypter form. Column choices are held both as a BitSet and as its text, and
 * reads rebuild the BitSet from the text.
 */
package com.talnetix.app.remoteui.settings;

import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.util.SimpleStringEncrypter;
import com.talnetix.tech.util.SetupEnv;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.BitSet;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserProfile implements Serializable
{
	/**
	 * These defaults feed the no-arg and three-arg constructors, and every new profile starts on
	 * ports 10001 to 10004.
	 */
	public static final String DEFAULT_USER = "";
	public static final String DEFAULT_PASSWORD = "";
	public static final String DEFAULT_LANGUAGE = "English";
	public static final String DEFAULT_RESOURCE_CD = null;
	public static final String DEFAULT_RESOURCE_USB = null;
	public static final int DEFAULT_PLAYBACK_PORT = 10001;
	public static final int DEFAULT_MONITOR_PORT = 10002;
	public static final int DEFAULT_DIALUP_MONITOR_PORT = 10003;
	public static final int DEFAULT_DIALUP_PLAYBACK_PORT = 10004;

	private String userName;

	private String password;

	private String language;

	/**
	 * Each accessor casts the elements to TRProfile, and a profile's position in this Vector is
	 * the number used by getTRProfile(int), getTRProfileNumber and deleteTRProfile.
	 */
	private Vector trProfiles; // of TRProfile

	private Vector resourcePathList;

	private Vector networkArchiveList; // of archive settings
	
	private String resourceCD; // CD Drive letter
	
	private String resourceUSB; // USB Drive letter
	
	// i.e. {1, 3, 7} Remember to keep Dummy and this structure
	// in synch.
	private BitSet columnPreferences;
	/**
	 * Text form of columnPreferences as BitSet.toString writes it, e.g. "{0, 1, 8}".
	 * getColumnPreferences parses this string rather than the BitSet, so only setColumnPreferences
	 * updates both at once.
	 */
	private String columnPrefsStr;

	// Remote Admin
	private int monitorPort;
	private int dialupMonitorPort;

	// Playback
	private int playbackPort;
	private int dialupPlaybackPort;
	
	// ID
	private int nextTRProfileID;
	
	// User management
	boolean adminUser;
	/**
	 * Package-private permission flags. The six-argument constructor derives all four from the
	 * admin flag, and afterwards each is set on its own.
	 */
	boolean allowMonitor;
	boolean allowPlay;
	boolean allowConfigure;
	boolean allowLogView;

	public UserProfile()
	{
		// The default password is run through SimpleStringEncrypter, so it is in the form that
		// checkPassword tests when the stored text has no '$'.
		this(DEFAULT_USER, SimpleStringEncrypter.getInstance().encrypt(DEFAULT_PASSWORD) , DEFAULT_LANGUAGE, DEFAULT_RESOURCE_CD, DEFAULT_RESOURCE_USB, false);
	}

	public UserProfile(String user, String pw, String lang)
	{			
		// Not an admin and no drive letters, so all four permissions start false.
		this(user, pw, lang, DEFAULT_RESOURCE_CD, DEFAULT_RESOURCE_USB, false);
	}
	
	public UserProfile(String user, String pw, String lang, String cd, String usb, boolean admin)
	{
		setUserName(user);
		setPassword(pw);
		setLanguage(lang);
		trProfiles = new Vector();
		resourcePathList = new Vector();
		networkArchiveList = new Vector();
		setResourceCD(cd);
		setResourceUSB(usb);
		columnPreferences = new BitSet(20);
		for (int i=0; i < columnPreferences.size();i++)
		{
			columnPreferences.set(i, false);
		}
		// The default visible columns are 0, 1, 8, 9, 11, 14 and 15, whatever order they are set
		// in.
		columnPreferences.set(0, true);
		columnPreferences.set(1, true);
		columnPreferences.set(8, true);
		columnPreferences.set(14, true);
		columnPreferences.set(15, true);
		columnPreferences.set(9, true);		
		columnPreferences.set(11, true);
		
		// toString lists set bits in ascending order, giving "{0, 1, 8, 9, 11, 14, 15}", which
		// getColumnPreferences reads back.
		columnPrefsStr = columnPreferences.toString();
		
		monitorPort = DEFAULT_MONITOR_PORT;
		dialupMonitorPort = DEFAULT_DIALUP_MONITOR_PORT;
		playbackPort = DEFAULT_PLAYBACK_PORT;
		dialupPlaybackPort = DEFAULT_DIALUP_PLAYBACK_PORT;
		// IDs start at 0, and setTRProfiles and addTRProfile raise this value as profiles arrive.
		nextTRProfileID = 0;
		
		setAdminUser(admin);
		// An admin gets all four permissions and any other user gets none.
		if (isAdminUser())
		{
			allowMonitor = true;
			allowPlay = true;
			allowConfigure = true;
			allowLogView = true;
		}
		else
		{
			allowMonitor = false;
			allowPlay = false;
			allowConfigure = false;
			allowLogView = false;;
		}
	}

	/**
	 * Copy Constructor
	 * 
	 * @param original	- the original UserProfile object.
	 */
	public UserProfile(UserProfile original)
	{	
		// Non-null strings are copied and null ones stay null. The size() calls on the next lines
		// throw NullPointerException if the original's lists have been set to null.
		if(original.userName != null)
			this.userName = new String(original.userName);
		if(original.password != null)
			this.password = new String(original.password);
		if(original.language != null)
			this.language = new String(original.language);

		this.trProfiles = new Vector(original.trProfiles.size());
		for (int i = 0; i < original.trProfiles.size(); i++)
		{
			// Each TRProfile is copied through its copy constructor, so editing the copy's
			// profiles leaves the original's untouched.
			this.trProfiles.add(new TRProfile((TRProfile) original.trProfiles.get(i)));
		}

		this.resourcePathList = new Vector(original.resourcePathList.size());
		for (int i = 0; i < original.resourcePathList.size(); i++)
		{
			// Strings are immutable, so sharing the path elements is enough.
			this.resourcePathList.add((String)original.resourcePathList.get(i));
		}
		
		this.networkArchiveList = new Vector(original.networkArchiveList.size());
		for (int i = 0; i < original.networkArchiveList.size(); i++)
		{
			ArchiveSettings archive = new ArchiveSettings((ArchiveSettings)
			original.networkArchiveList.get(i));
			this.networkArchiveList.add(archive);
		}		
		
		if (original.resourceCD != null)
			this.resourceCD = new String(original.resourceCD);
		this.resourceUSB = original.resourceUSB;
		// clone gives this profile its own BitSet.
		this.columnPreferences = (BitSet)original.columnPreferences.clone();
		if (original.columnPrefsStr != null)
			this.columnPrefsStr = new String(original.columnPrefsStr);
		this.monitorPort = original.monitorPort;
		this.dialupMonitorPort = original.dialupMonitorPort;
		this.playbackPort = original.playbackPort;
		this.dialupPlaybackPort = original.dialupPlaybackPort;
		this.nextTRProfileID = original.nextTRProfileID;
		
		this.adminUser = original.adminUser;
		this.allowMonitor = original.allowMonitor;
		this.allowPlay = original.allowPlay;
		this.allowConfigure = original.allowConfigure;
		this.allowLogView = original.allowLogView;
	}

	public TRProfile getTRProfile(int i)
	{
		// Null comes back only for an empty list. Otherwise i must be from 0 to size-1, or
		// elementAt throws ArrayIndexOutOfBoundsException.
		if (trProfiles.size() >= 1) 
		{
			return (TRProfile)trProfiles.elementAt(i);
		}
		else 
		{
			return null;
		}
	}

	//returns the profile number of the matched TRProfile object.
	public int getTRProfileNumber(TRProfile prof)
	{
		if (prof == null)
		{
			return -1;
		}

		for (int i=0;  i < trProfiles.size(); i++)
		{
			// Compares by identity, so a copy made with the copy constructor returns -1.
			if( ((TRProfile)(trProfiles.get(i))) == prof)
				return i;
		}
		return -1;
	}
	
	public TRProfile getTRProfile(String trName)
	{
		for (int i=0;  i < trProfiles.size(); i++)
		{
			TRProfile currentPr = ((TRProfile)(trProfiles.get(i)));
			// The description match ignores case, and the first match in list order wins.
			if(currentPr.getDescription().equalsIgnoreCase(trName))
				return currentPr;
		}
		return null;
	}
	
	
	public TRProfile getTRProfileByID(final int id)
	{
		for (int i=0;  i < trProfiles.size(); i++)
		{
			TRProfile currentPr = ((TRProfile)(trProfiles.get(i)));
			// Returns the first profile with this profile ID, or null.
			if(currentPr.getProfileID() == id)
				return currentPr;
		}
		return null;
	}
	
	//get by recorder id
	public TRProfile getTRProfileByRecID(final int recId)
	{
		for (int i=0;  i < trProfiles.size(); i++)
		{
			TRProfile currentPr = ((TRProfile)(trProfiles.get(i)));
			// Same linear search, keyed on recorder ID.
			if(currentPr.getRecorderID() == recId)
				return currentPr;
		}
		return null;
	}

	public TRProfile[] getTRProfiles()
	{
		TRProfile[] retTRProfiles = new TRProfile[trProfiles.size()];
		// An empty list yields a zero-length array, never null, and the array holds the same
		// profile objects.
		if ( trProfiles.size() > 0) 
		{
			trProfiles.copyInto(retTRProfiles);
		}
		return retTRProfiles;
	}
	
	public String[] getTRDialupDescriptions()
	{
		TRProfile currentProfile = null;
		Vector v = new Vector();
		for (int i=0; i < trProfiles.size(); i++)
		{
			currentProfile = ((TRProfile)(trProfiles.get(i)));
			// Keeps the descriptions of dialup profiles only, in list order.
			if(currentProfile.isDialup())
				v.add(currentProfile.getDescription());
		}
		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}
	
	//host id is the profile id of the host in a cascade
	public TRProfile[] getCascadeTRsForDialHost(final int hostid)
	{
		Vector v = new Vector();
		TRProfile currentPr = null;
		for (int i=0; i<trProfiles.size();i++)
		{
			currentPr = ((TRProfile)(trProfiles.get(i)));
			// A profile counts only if it is cascaded and its host ID equals hostid.
			if(currentPr.isCascaded()){
				if(currentPr.getCascadeHostID() == hostid)
				  v.add(currentPr);
			}
		}
		TRProfile[] res = new TRProfile[v.size()];
		v.copyInto(res);
		return res;
	}

	public TRProfile[] getDialupTRs()
	{
		TRProfile currentPr = null;
		Vector v = new Vector();
		for (int i=0; i<trProfiles.size();i++)
		{
			currentPr = ((TRProfile)(trProfiles.get(i)));
			if(currentPr.isDialup())
				v.add(currentPr);
		}
		TRProfile[] res = new TRProfile[v.size()];
		v.copyInto(res);
		return res;
	}


	/**
	 * The caller gets its own Vector, but it holds the same element objects.
	 */
	public Vector getResourcePathsList(){
		//clone becase we don't want anybody to change our config.
		return(Vector)resourcePathList.clone();
	}

	public void setResourcePathsList(String[] paths){
		// Appends without clearing first, so calling twice with {"a"} leaves ["a", "a"].
		for(int i=0;i<paths.length;i++)
		{
			resourcePathList.add(paths[i]);
		}
	}

	public void setResourcePathsList(Vector paths)
	{
		// Keeps a shallow clone, so later changes to the caller's Vector do not reach this list.
		resourcePathList = null;
		resourcePathList = (Vector) paths.clone();
	}

	public Vector getNetworkArchiveList()
	{
		// This is a shallow clone, so the ArchiveSettings objects inside are shared with this
		// profile.
		return (Vector)networkArchiveList.clone();
	}
	
	public void setNetworkArchiveList(Vector pNetworkArchiveList)
	{
		networkArchiveList = null;
		networkArchiveList = (Vector)pNetworkArchiveList.clone();		
	}
	
	
	public void setNetworkArchiveList(ArchiveSettings[] pArchiveSettings)
	{
		// Unlike the Vector overload, this one copies each ArchiveSettings, so the list holds new
		// objects.
		networkArchiveList.clear();
		for(int i=0; i<pArchiveSettings.length; i++)
		{
			networkArchiveList.add(new ArchiveSettings(pArchiveSettings[i]));
		}
	}
	
	
	public Vector getTRProfilesVector()
	{
		// Returns the live Vector, and changes through it alter this profile directly.
		return trProfiles;
	}

	/**
	 * Replaces the list. The next ID only moves when an ID reaches or exceeds it, becoming that ID plus one.
	 * For example, IDs 3 and 5 with next 0 leave next at 6.
	 */
	public void setTRProfiles(TRProfile[] p)
	{
		// The array's TRProfile instances go into the list by reference, and nextTRProfileID only
		// ever rises here.
		trProfiles = new Vector(p.length);
		for (int i = 0; i < p.length; i++)
		{
			trProfiles.addElement(p[i]);
			if(p[i].getProfileID() >= nextTRProfileID)
			{
				nextTRProfileID = p[i].getProfileID() + 1;
			}
		}
	}

	public void addTRProfile(TRProfile pr)
	{
		// A cascaded profile is inserted after the last profile whose ID equals its cascade host
		// ID.
		if(pr.isCascaded())
		{
			//place it right after its host
			int hostIndex = 0;
			for(int i=0;i<trProfiles.size();i++)
			{
				if(pr.getCascadeHostID() == ((TRProfile)trProfiles.get(i)).getProfileID() )
				{
				  hostIndex = i;
				}
			}
			// With the host at index 2 the new profile goes to 3 and later profiles shift right,
			// so several cascades on one host sit right after it, newest first.
			trProfiles.insertElementAt(pr, hostIndex+1);
			return;
		}
		trProfiles.add(pr);
		// The same rule as setTRProfiles applies: adding ID 7 when next is 4 makes it 8, while
		// adding ID 2 leaves it at 4.
		if(pr.getProfileID() >= nextTRProfileID)
		{
			nextTRProfileID = pr.getProfileID() + 1;
		}
	}

	public void deleteTRProfile(int i)
	{
		// Later profiles shift down one place, so their profile numbers change.
		trProfiles.removeElementAt(i);
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String aPassword)
	{
		// The value is stored as given, so callers pass either hashPassword output or the
		// encrypter form.
		password = aPassword;
	}

	/**
	 * Returns pw in the stored form: a random salt and the PBKDF2 hash of pw, both in Base64,
	 * joined by '$'.
	 */
	public static String hashPassword(String pw)
	{
		// Each call draws a new 16-byte salt, so hashing one password twice gives different text,
		// and checkPassword reads the salt back out of the stored value.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return hashPassword(pw, salt);
	}

	private static String hashPassword(String pw, byte[] salt)
	{
		try
		{
			// With 10000 iterations and a 256-bit key, the hash is 32 bytes. Base64 turns the
			// 16-byte salt into 24 characters and the hash into 44, so the stored text is 69
			// characters.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(hash);
		}
		catch (GeneralSecurityException e)
		{
			// PBKDF2WithHmacSHA256 is available on every Java platform
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether pw is this user's password. A password stored by older versions is in the
	 * SimpleStringEncrypter form, which is plain Base64 and so holds no '$', under the key built
	 * into it (the security key instance's) or, for the default user, the installation's key.
	 */
	public boolean checkPassword(String pw)
	{
		// A null password gives sep -1, and the older-form branch then returns false.
		int sep = (password == null) ? -1 : password.indexOf('$');
		if (sep < 0)
			return password != null && (password.equals(SimpleStringEncrypter.getInstance().encrypt(pw))
					|| password.equals(SimpleStringEncrypter.getSecurityKeyInstance().encrypt(pw)));
		// Rehashes pw with the stored salt. Text before '$' that is not Base64 makes decode throw
		// IllegalArgumentException.
		String hashed = hashPassword(pw, Base64.getDecoder().decode(password.substring(0, sep)));
		// MessageDigest.isEqual compares every byte, not stopping at the first difference.
		return MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), hashed.getBytes(StandardCharsets.UTF_8));
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String aName)
	{
		userName = aName;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getLanguage()
	{
		return language;
	}

	public String toString()
	{
		// Builds a multi-line dump, with the TR profiles separated by spaces.
		StringBuffer buf = new StringBuffer();
		buf.append("\nName : ");
		buf.append(userName);
		buf.append("\nPassword : ");
		buf.append(password);
		buf.append("\nLanguage: ");
		buf.append(language);
		buf.append("\nDate format: ");
		buf.append("\n");
		for (int i = 0; i < trProfiles.size(); i++)
		{
			buf.append(((TRProfile) trProfiles.get(i)).toString());
			buf.append(" ");
		}
		buf.append("\n---------------------------");
		return buf.toString();
	}
	
	public String findCDDrive()
	{
		
		// Only an unset drive is looked up, and the result is kept in resourceCD, so later calls
		// and getResourceCD return it.
		if(resourceCD == null)
		{
			String cdDrive = "D:";
			resourceCD = SetupEnv.getInstance().getProperty("cd_drive", cdDrive);
			// The value is cut to its first two characters: "E:\" becomes "E:", and anything
			// shorter than two characters, such as "E", falls back to "D:".
			if (resourceCD.length() > 2)
			{
				resourceCD = resourceCD.substring(0, 2);
			}
			else if (resourceCD.length() < 2)
			{
				resourceCD = cdDrive;
			}
		}
		return resourceCD;
	}

	public String getResourceCD()
	{
		return resourceCD;
	}

	public void setResourceCD(String resourceCD)
	{
		this.resourceCD = resourceCD;
	}

	public String getResourceUSB()
	{
		return resourceUSB;
	}

	public void setResourceUSB(String resourceUSB)
	{
		this.resourceUSB = resourceUSB;
	}

	public BitSet getColumnPreferences()
	{
		String string;
		// Rebuilds from the text: "{0, 1, 8}" loses its braces, splits on commas into trimmed
		// tokens and sets bits 0, 1 and 8. "{}" leaves one empty token, which is skipped. A
		// non-numeric token throws NumberFormatException, and each call returns a new BitSet.
		BitSet onCols = new BitSet(10);
		onCols.clear();
		string = columnPrefsStr.replaceAll("\\{", "");
		string = string.replaceAll("\\}", "");
		String[] nos = string.split(",");

		for (int i = 0; i < nos.length; i++)
		{
			String no = nos[i].trim();
			if(no.equals("") == false)
			{
				int colNo = Integer.parseInt(no);
				onCols.set(colNo);
			}
		}
		return onCols;
	}

	public void setColumnPreferences(BitSet columnPreferences)
	{
		// Keeps the caller's BitSet by reference and refreshes the text so the two agree.
		this.columnPreferences = columnPreferences;
		this.columnPrefsStr = columnPreferences.toString();
	}

	public String getDummy()
	{
		// The Dummy pair reads and writes the same field as the ColumnPrefsStr pair, and changes
		// getColumnPreferences' result without touching columnPreferences.
		return columnPrefsStr;
	}

	public void setDummy(String string)
	{
		this.columnPrefsStr = string;
	}

	public int getMonitorPort()
	{
		return monitorPort;
	}

	public void setMonitorPort(int i)
	{
		monitorPort = i;
	}

	public int getDialupMonitorPort()
	{
		return dialupMonitorPort;
	}

	public void setDialupMonitorPort(int i)
	{
		dialupMonitorPort = i;
	}

	public int getDialupPlaybackPort()
	{
		return dialupPlaybackPort;
	}

	public int getPlaybackPort()
	{
		return playbackPort;
	}

	public void setDialupPlaybackPort(int i)
	{
		dialupPlaybackPort = i;
	}

	public void setPlaybackPort(int i)
	{
		playbackPort = i;
	}
	
	public int getNextTRProfileID()
	{
		return nextTRProfileID;
	}

	public int getAndIncNextTRProfileID()
	{
		// Returns the current value and then increments it, so with next at 5 this returns 5 and
		// leaves 6.
		return nextTRProfileID++;
	}
	
	public void setNextTRProfileID(int i)
	{
		// Set as given, with no check against the IDs already in use.
		nextTRProfileID = i;
	}

	/**
	 * @return the trProfiles
	 */
	public Vector getTrProfiles()
	{
		// Returns the same live Vector as getTRProfilesVector.
		return trProfiles;
	}

	/**
	 * @param pTrProfiles the trProfiles to set
	 */
	public void setTrProfiles(Vector pTrProfiles)
	{
		// Stores the Vector by reference, and unlike setTRProfiles it does not recompute
		// nextTRProfileID.
		this.trProfiles = pTrProfiles;
	}

	/**
	 * @return the resourcePathList
	 */
	public Vector getResourcePathList()
	{
		return resourcePathList;
	}

	/**
	 * @param pResourcePathList the resourcePathList to set
	 */
	public void setResourcePathList(Vector pResourcePathList)
	{
		// Stores the Vector by reference, unlike setResourcePathsList(Vector), which clones it.
		this.resourcePathList = pResourcePathList;
	}

	/**
	 * @return the columnPrefsStr
	 */
	public String getColumnPrefsStr()
	{
		return columnPrefsStr;
	}

	/**
	 * @param pColumnPrefsStr the columnPrefsStr to set
	 */
	public void setColumnPrefsStr(String pColumnPrefsStr)
	{
		this.columnPrefsStr = pColumnPrefsStr;
	}

	public boolean isAdminUser()
	{
		return adminUser;
	}

	public void setAdminUser(boolean adminUser)
	{
		// Changing this after construction leaves the four permission flags as they are.
		this.adminUser = adminUser;
	}

	public boolean isAllowMonitor()
	{
		return allowMonitor;
	}

	public void setAllowMonitor(boolean allowMonitor)
	{
		this.allowMonitor = allowMonitor;
	}

	public boolean isAllowPlay()
	{
		return allowPlay;
	}

	public void setAllowPlay(boolean allowPlay)
	{
		this.allowPlay = allowPlay;
	}

	public boolean isAllowConfigure()
	{
		return allowConfigure;
	}

	public void setAllowConfigure(boolean allowConfigure)
	{
		this.allowConfigure = allowConfigure;
	}

	public boolean isAllowLogView()
	{
		return allowLogView;
	}

	public void setAllowLogView(boolean allowLogView)
	{
		this.allowLogView = allowLogView;
	}
}
