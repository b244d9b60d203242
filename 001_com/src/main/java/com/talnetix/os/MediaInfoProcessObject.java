/*
 * Holds what is known about a disc in a drive: a media type code, a mounted flag, the free space
 * and the session count. Callers fill it through the setters and read it back through the getters.
 * The type code drives the rest: it decides the display name, whether the format counts as
 * supported, and the CD/DVD/BD family tests. Free space reads as 0 whenever the type is not
 * supported.
 */
package com.talnetix.os;

public class MediaInfoProcessObject
	extends ProcessObject
{
	
// Constants
	
	public static final int MT_NONE           = 0;
	/**
	 * Codes for each family are contiguous (CD 1-2, DVD 3-6, DVD-RAM 7, BD 8-9); isCD, isDVD and
	 * isBD test these numeric ranges, so inserting a code in between changes their results.
	 */
	public static final int MT_CD_MINUS_R	    = 1;
	public static final int MT_CD_MINUS_RW	  = 2;
	public static final int MT_DVD_MINUS_R	  = 3;
	public static final int MT_DVD_PLUS_R	    = 4;
	public static final int MT_DVD_MINUS_RW	 = 5;
	public static final int MT_DVD_PLUS_RW	 = 6;
	public static final int MT_DVD_RAM			 = 7;
	public static final int MT_BD_MINUS_R     = 8;
	public static final int MT_BD_MINUS_RE    = 9;

// Private Data

	private int mediaType     = MT_NONE;
	private boolean mediaMounted = false;
	/**
	 * Stored as given; getFreeSpace hides it as 0 when the media type is not a supported format.
	 */
	private long freeSpace    = 0;
	private int sessionCount  = 0;

// Public Interface
	
	public MediaInfoProcessObject ()
	{
	}

	/**
	 * Goes through the getters, so free space prints as 0 for unsupported types; ", Mounted"
	 * appears only when the flag is set, e.g. "MediaType=DVD+R, Mounted, Sessions=1,
	 * FreeSpace(bytes)=4096".
	 */
	public String toString ()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( "MediaType=" );
		buf.append( MediaInfoProcessObject.mediaTypeToString( this.mediaType ) );
		if( this.mediaMounted )
			buf.append( ", Mounted" );
		buf.append( ", Sessions=" );
		buf.append( this.getSessionCount() );
		buf.append( ", FreeSpace(bytes)=" );
		buf.append( this.getFreeSpace() );

		return buf.toString();
	}
	
	/**
	 * Any code without a case keeps the initial value, so an unknown code such as 42 maps to
	 * "NONE" just like MT_NONE.
	 */
	public static String mediaTypeToString( int type )
	{
		String str = "NONE";
		switch( type )
		{
			case MT_NONE:
				str = "NONE";
				break;
			case MT_CD_MINUS_R:
				str = "CD-R";
				break;
			case MT_CD_MINUS_RW:
				str = "CD-RW";
				break;
			case MT_DVD_MINUS_R:
				str = "DVD-R";
				break;
			case MT_DVD_PLUS_R:
				str = "DVD+R";
				break;
			case MT_DVD_MINUS_RW:
				str = "DVD-RW";
				break;
			case MT_DVD_PLUS_RW:
				str = "DVD+RW";
				break;
			case MT_DVD_RAM:
				str = "DVD-RAM";
				break;
			case MT_BD_MINUS_R:
				str = "BD-R";
				break;
			case MT_BD_MINUS_RE:
				str = "BD-RE";
				break;
		}
		return str;
	}
	
	public void setMediaMounted( boolean mediaMounted_ )
	{
		this.mediaMounted = mediaMounted_;
	}

	public boolean isMediaMounted()
	{
		return this.mediaMounted;
	}

	public void setMediaType( int mediaType_ )
	{
		this.mediaType = mediaType_;
	}
	
	public int getMediaType()
	{
		return mediaType;
	}

	public void setFreeSpace( long freeSpace_ )
	{
		this.freeSpace = freeSpace_;
	}
	
	/**
	 * For example, a free space of 1000 with type MT_DVD_RAM returns 0, while the same value with
	 * MT_DVD_PLUS_R returns 1000.
	 */
	public long getFreeSpace()
	{
		return (this.isSupportedFormat()) ? this.freeSpace: 0;
	}

	public int getSessionCount()
	{
		return this.sessionCount;
	}
	
	public void setSessionCount( int sessionCount_ )
	{
		this.sessionCount = sessionCount_;
	}
	
	/**
	 * True for seven codes; MT_NONE, MT_DVD_MINUS_RW and MT_DVD_RAM give false.
	 */
	public boolean isSupportedFormat()
	{
		return this.mediaType == MT_CD_MINUS_R ||
					 this.mediaType == MT_CD_MINUS_RW || 
					 this.mediaType == MT_DVD_PLUS_RW ||
					 this.mediaType == MT_DVD_MINUS_R || 
					 this.mediaType == MT_DVD_PLUS_R || 
					 this.mediaType == MT_BD_MINUS_R || 
					 this.mediaType == MT_BD_MINUS_RE;
	}

	public boolean isUnsupportedFormat()
	{
		return !isSupportedFormat();
	}
	
	public boolean isCD()
	{
		return this.mediaType >= MT_CD_MINUS_R &&
					 this.mediaType <= MT_CD_MINUS_RW;
	}

	public boolean isDVD()
	{
		// The range 3..6 covers the four DVD±R/RW codes, so DVD-RAM (7) is not counted as a DVD
		// here.
		return this.mediaType >= MT_DVD_MINUS_R &&
					 this.mediaType <= MT_DVD_PLUS_RW;
	}

	public boolean isBD()
	{
		return this.mediaType >= MT_BD_MINUS_R &&
					 this.mediaType <= MT_BD_MINUS_RE;
	}
}
