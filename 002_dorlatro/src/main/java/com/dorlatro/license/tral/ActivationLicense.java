package com.dorlatro.license.tral;

import com.dorlatro.license.License;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * A class representing an activation key.
 *
 */
public class ActivationLicense implements License {

	/**
	 * Shared by key building and key parsing. Dates are always six digits in day, month, two-digit
	 * year order, which keeps every field of the plain key at a fixed offset.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");
	private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
	private static DecimalFormat threeDigitFormat = new DecimalFormat("000");
	
	/**
	 * Helper used to encrypt the String containing the activation data.
	 */
	private LicenseNumberEncrypter encrypter = new LicenseNumberEncrypter();

	/**
	 * Helper used to calculate the checksum on the activation data.
	 */
	private SimpleChecksum simpleChecksum = new SimpleChecksum();

	/**
	 * The activation license as presented to the user. This is the encrypted form of the activation data.
	 */
	private String licenseKey;

	/**
	 * Whether this activation license has been determined to be valid (true) or invalid (false).
	 */
	private boolean valid;

	/**
	 * The node key ascertained from the MAC address of the node.
	 */
	private String nodeKey;

    /**
     * Whether the node key is the one of the 00:05:ab:00:a9:52 MAC address
     */
    private boolean virtual;
	
	/**
	 * The issue date (the date on which an activation key was created)
	 */
	private Date issueDate;

	/**
	 * The expiry date. Will be null if the key is a full license (i.e. doesn't have an expiry date)
	 */
	private Date expiryDate;
	
	/**
	 * The application that this activation license controls.
	 */
	private short applicationId;
	
	/**
	 * The number of sessions that this activation key controls.
	 */
	private short sessionCnt;
	
		
	/**
	 * Helper method to get the node key String from the MAC address.
	 * 
	 * @param macAddress The MAC address, bytes separated by ':'.
	 * 
	 * @return The {@link #nodeKey} based on the given MAC address
	 */
	private String getNodeKeyString(String macAddress) {
		// Only the last three colon-separated bytes count. Each hex byte becomes three decimal
		// digits, so "..:1f:00:ff" gives "031000255". The address needs at least three parts, and
		// hex digits may be upper or lower case.
		String[] parts = macAddress.split(":");
		StringBuilder sb = new StringBuilder();
		// Obtain 9 digit Node Key
		// The last 3 bytes from mac address are used for this.
		sb.append(threeDigitFormat.format(Integer.parseInt(parts[parts.length-3], 16)));
		sb.append(threeDigitFormat.format(Integer.parseInt(parts[parts.length-2], 16)));
		sb.append(threeDigitFormat.format(Integer.parseInt(parts[parts.length-1], 16)));
		return sb.toString();
	}
	
	/**
	 * A missing date is written as six zeros, the same width as a real date, so later offsets do
	 * not shift. The parsing constructor maps six zeros back to null.
	 */
	private String getDateString(Date d) {
		if (d == null) return ActivationLicenseConstants.NULL_SEGMENT + "00";
		return dateFormat.format(d);
	}

	/**
	 * Packs a session count into two digits. Counts 0 to 9 stay as they are, 10 becomes 11, and
	 * other multiples of ten become count/10+10, so 250 gives 35 and 890 gives 99. Counts above 10
	 * that are not multiples of ten are rejected.
	 */
	private String getSessionCntString(short sessionCnt) {
		short twoDigitCnt = 0;
		if (sessionCnt < 10) {
			twoDigitCnt = sessionCnt;
		} else if (sessionCnt == 10) {
			twoDigitCnt = 11;
		} else {
			if (sessionCnt % 10 != 0) throw new IllegalArgumentException("Invalid session count: " + sessionCnt);
			twoDigitCnt = (short) ((sessionCnt / 10) + 10);
		}
		return twoDigitFormat.format(twoDigitCnt);
	}
	
	/**
	 * This is the inverse of getSessionCntString, so 35 gives 250 and 11 gives 10. Code 10 decodes
	 * to 0, and encoding never produces it.
	 */
	private short getSessionCnt(String sessionCntStr) throws NumberFormatException {
		short twoDigitCnt = Short.parseShort(sessionCntStr);
		short sessionCnt = 0;
		if (twoDigitCnt < 10) {
			sessionCnt = twoDigitCnt;
		} else {
			sessionCnt = (short) ((twoDigitCnt - 10) * 10);
		}
		return sessionCnt;
	}

	/**
	 * Constructs a new ActivationKey.
	 * @param issueDate The date the key was issued.
	 * @param expiryDate The date it expires if it is a trial license. May be null if a full license.
	 * @param applicationId The applicationId that this key controls.
	 * @param sessionCnt The number of sessions that this key allows.
	 * @param macAddress The MAC address of the node that this is intended to run on.
	 */
	public ActivationLicense(Date issueDate, Date expiryDate, short applicationId, short sessionCnt, String macAddress) {

		if ( issueDate == null )
			throw new IllegalArgumentException( "Specify issue date" );	
		
		if ( applicationId < ActivationLicenseConstants.MIN_APP_ID || applicationId > ActivationLicenseConstants.MAX_APP_ID)
			throw new IllegalArgumentException("Invalid application ID: " + applicationId);
		
		if ( sessionCnt < ActivationLicenseConstants.MIN_SESSIONS || sessionCnt > ActivationLicenseConstants.MAX_SESSIONS)
			throw new IllegalArgumentException("Invalid session count: " + sessionCnt);

		this.issueDate = issueDate;
		this.expiryDate = expiryDate;
        virtual = false;
		nodeKey = getNodeKeyString(macAddress);
		this.applicationId = applicationId;
		this.sessionCnt = sessionCnt;
		
		// The plain key is 27 digits: issue date [0,6), session code [6,8), application ID [8,10),
		// expiry date [10,16), node key [16,25), checksum [25,27). The parsing constructor reads
		// fields at exactly these offsets.
		StringBuffer unencryptedBuffer = new StringBuffer(ActivationLicenseConstants.KEY_LENGTH);
		
		// Add the issue date to use it as a publication date
		unencryptedBuffer.append(getDateString(issueDate));

		unencryptedBuffer.append(getSessionCntString(sessionCnt));
		
		// Add the application ID
		unencryptedBuffer.append(twoDigitFormat.format(applicationId));		
		
		unencryptedBuffer.append(getDateString(expiryDate));

		// Add the Node Key
		unencryptedBuffer.append(nodeKey);
		
		// Add the checksum
		String chksum = simpleChecksum.get(unencryptedBuffer.toString());
		// The two checksum digits cover the first 25 digits and go last. The parser strips them
		// before recomputing.
		unencryptedBuffer.append(chksum);
		
		// The encrypter prepends one pad digit, which makes 28 characters, equal to KEY_LENGTH.
		this.licenseKey = encrypter.encryptNumber(unencryptedBuffer.toString());
		this.valid = true;
	}

    /**
     * This constructor assumes the MAC address of 00:05:ab:00:a9:52, which is the MAC address used for virtual licenses.
     */
    public ActivationLicense(Date issueDate, Date expiryDate, short applicationId, short sessionCnt) {
        this(issueDate,expiryDate,applicationId,sessionCnt, ActivationLicenseConstants.VIRTUAL_MAC);
        // Only this constructor sets virtual. The five-argument constructor given the same MAC
        // produces the same key but reports false, while parsing that key reports true.
        virtual = true;
    }
	
	/**
	 * Constructs a new ActivationLicense from a string license key. This will check the license is ok (i.e. has
	 * been correctly encrypted and has been generated on this MAC address).
	 * 
	 * @param licenseKey
	 */
	public ActivationLicense(String licenseKey) {

		// The validity of a key gets checked in the following order (if at any time the key does not conform, its
		// "valid" value is false):
		// - Length of key string correct?
		// - Checksum correct?
		// - MAC of one of the network interfaces corresponds to the node key?
		// - Dates, session count and application ID parsable?
		
		valid = false;

		// Every early return leaves valid false, with dates null and counts 0.
		if (licenseKey == null) return;
		
		// Dashes are dropped, so the grouped 34-character form from toString is accepted as well
		// as the bare 28 digits.
		this.licenseKey = licenseKey.trim().replace("-", "");
		
		if (this.licenseKey.length() != ActivationLicenseConstants.KEY_LENGTH) return;
		String unencryptedKey = encrypter.decryptNumber(this.licenseKey);
		// After the pad digit is removed, exactly 27 digits must remain. Any non-digit character
		// makes decryptNumber throw before this check is reached.
		if ( unencryptedKey.length() != (ActivationLicenseConstants.KEY_LENGTH-1) ) return;
		
		// Check the checksum calculation
		// If it fails then a data entry error has occurred (or the key has been tampered with) and thus the
		// record is not valid.

		String checkSum = simpleChecksum.get( unencryptedKey.substring( 0, unencryptedKey.length() - 2 ) );
		// The last two digits must equal the checksum recomputed over digits [0,25).
		if ( false == checkSum.equals( unencryptedKey.substring( unencryptedKey.length() - 2 ) ))
			return;

		// Fields are cleared first, so any field that later fails to parse stays null or 0.
		issueDate = null;
		expiryDate = null;
		applicationId = 0;
		sessionCnt = 0;
		// The node key is digits [16,25) of the plain layout.
		nodeKey = unencryptedKey.substring( 16, 25 );

        // Check whether a virtual machine
        virtual = nodeKey.equals(getNodeKeyString(ActivationLicenseConstants.VIRTUAL_MAC));

        // If virtual, no need to check all MAC addresses.
        if (false == virtual) {
            Enumeration<NetworkInterface> niList = null;
            // If listing the interfaces throws, valid stays false.
            try {
                // Gather MAC address
                niList = NetworkInterface.getNetworkInterfaces();
                NetworkInterface ni;
                while (niList.hasMoreElements()) {
                    ni = niList.nextElement();
                    // A key matches if any qualifying interface gives the node key, not only the
                    // first one.
                    if (ni.isVirtual() || ni.isLoopback() || ni.isPointToPoint() || (false == ni.isUp())) continue;
                    byte[] macAddress = ni.getHardwareAddress();
                    // Only six-byte hardware addresses are compared.
                    if (macAddress == null || macAddress.length != 6) continue;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < macAddress.length; i++) {
                        // %02X prints a byte as its unsigned value, so 0xAB prints "AB".
                        sb.append(String.format("%02X%s", macAddress[i], (i < macAddress.length - 1) ? ":" : ""));
                    }
                    if (nodeKey.compareTo(getNodeKeyString(sb.toString())) == 0) {
                        valid = true;
                        break;
                    }
                }
            } catch (SocketException e) {
            }
        } else {
            valid = true;
        }
		
		// Parsing runs even when the node check failed. A parse failure clears valid, but parsing
		// never sets it.
		try {
			String issueDateStr = unencryptedKey.substring(0, 6);
			if (issueDateStr.equals(ActivationLicenseConstants.NULL_SEGMENT + "00")) {
				issueDate = null;
			} else {
				// SimpleDateFormat is lenient by default, so an out-of-range day or month rolls
				// over instead of failing.
				issueDate = dateFormat.parse( issueDateStr );
			}
		} catch (ParseException e) {
			valid = false;
		}
		
		try {
			String sessionsCntStr = unencryptedKey.substring(6, 8);
			sessionCnt = getSessionCnt(sessionsCntStr);
			
		} catch ( NumberFormatException e ) {
			valid = false;
		}			
		
		try {
			String applicationIdStr = unencryptedKey.substring(8, 10);
			// Any two-digit value from 00 to 99 is accepted here, not only the known application
			// IDs.
			applicationId = Short.parseShort( applicationIdStr );
		} catch ( NumberFormatException e ) {
			valid = false;
		}			
		
		try {
			String expiryDateStr = unencryptedKey.substring(10, 16);
			if (expiryDateStr.equals(ActivationLicenseConstants.NULL_SEGMENT + "00")) {
				expiryDate = null;
			} else {
				expiryDate = dateFormat.parse( expiryDateStr );
			}
		} catch ( ParseException e ) {
			valid = false;
		}
	}

    public boolean isVirtual() {
        return virtual;
    }

	/**
	 * Checks whether this activation license is valid. If this is a full license then it is always valid if created
	 * for this machine. If it is a trial license then it must also not be expired.
	 * 
	 * @return Whether the application/activation license is valid (true) or not (false).
	 */
	@Override
	public boolean isValid() {
		// Expiry is checked on every call, so a license that is valid now turns invalid once its
		// expiry date passes.
		return valid && !isExpired();
	}

	/**
	 * @return Whether this is a valid activation license for the given application ID.
	 */
	public boolean isValid(short applicationId) {
		return isValid() && this.applicationId == applicationId;
	}

	/**
	 * This checks whether this license is valid for the node identified by the given MAC address. 
	 * 
	 * @param macAddress The MAC address used to create the node key.
	 * @return boolean value if the node key contained in the activation key is equal to that of the MAC address.
	 */
	public boolean isValidForHardware(String macAddress) {
        // A virtual license passes for any MAC address.
        if(isVirtual()) {
            return true;
        }
        return getNodeKeyString(macAddress).equals(nodeKey);    
	}

	@Override
	public boolean isTrial() {
		return expiryDate != null;
	}
	
	@Override
	public boolean isExpired() {
		if ( expiryDate == null ) return false;
		// A parsed expiry date carries midnight local time, so a trial expires at the start of its
		// expiry day.
		return expiryDate.getTime() < new Date().getTime();
	}
	
	/**
	 * @return The expiry date, or null if there is none.
	 */
	@Override
	public Date getExpiryDate() {
		return expiryDate;
	}
	
	/**
	 * The issue date is the date on which an activation key was created.
	 * 
	 * @return The issue date.
	 */
	@Override
	public Date getIssueDate() {
		return issueDate;
	}
	
	/**
	 * Gets the number of concurrent sessions.
	 * @return <code>int</code> the number of concurrent sessions.
	 */
	@Override
	public int getSessions() {
		return sessionCnt;
	}
	
	/**
	 * Gets the number of sessions. 
	 * @param scfSessions
	 * @return <code>int</code> The number of sessions or zero if the passed scfSessions argument does not match
	 * 	{@link ActivationLicenseConstants#SCF_SESSIONS}.
	 */
	@Override
	public int getSessions( String scfSessions ) {
		if ( ActivationLicenseConstants.SCF_SESSIONS.compareTo( scfSessions ) == 0) {
			return sessionCnt;
		}
		return 0;				
	}
	
	/**
	 * @return The unique id of the application that this activation key is valid for.
	 */
	public short getApplicationId() {
		return applicationId;
	}
	
	/**
	 * Gets the key string uniquely identifying a node based on its MAC address.
	 * @return <code>String </code>unique identifier for a node.
	 */
	public String getNodeKey() {
		return nodeKey;
	}
	
	/**
	 * Get the key string.
	 * @return <code>String</code> Activation key.
	 */
	public String getKey() {
		return licenseKey;
	}
	
	public String getKeySegment( int i )
	{
        int startIdx = i * 4;
        int endIdx = (i + 1) * 4;

        // Segments past the end of the key come back as "0000". A 28-character key fills all seven
        // segments.
        if (startIdx < licenseKey.length() && endIdx <= licenseKey.length()) {
            return licenseKey.substring(i * 4, (i + 1) * 4);
		}
		return ActivationLicenseConstants.NULL_SEGMENT;
	}

	public int getNumberOfKeySegments() {
		return ActivationLicenseConstants.NUMBER_OF_SEGMENTS;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Seven segments of four digits joined by six dashes give 34 characters.
		for ( int idx = 0; idx < getNumberOfKeySegments(); idx++ ) {
			sb.append( getKeySegment( idx ) );
			if ( idx < ( getNumberOfKeySegments() - 1 ) ) {
				sb.append( "-" );
			}
		}
		return sb.toString();
	}

}
