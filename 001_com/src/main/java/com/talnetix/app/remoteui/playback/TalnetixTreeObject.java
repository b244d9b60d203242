/*
 * Payload stored in each playback tree node. It holds a value whose toString becomes the row's
 * label, a row type from the first group of constants, the section the row belongs to from the
 * second group, and optional extra text. Only the section and the extra text can change after
 * construction.
 */
package com.talnetix.app.remoteui.playback;

public class TalnetixTreeObject
{
	public final static int ROOT = 1;
	public final static int SECTION = 2;
	public final static int FAKE_CHILD = 3;
	public final static int CD = 4;
	public final static int USB = 5;
	public final static int LOCAL_FOLDER = 6;
	public final static int NETWORK_SHARE = 7;
	public final static int NETWORK_SHARE_TR = 8;
	public final static int NETWORK_SHARE_ARCHIVE = 9;
	public final static int TR = 10;
	public final static int DATE = 11;
	public final static int CHANNEL = 12;
	
	/**
	 * Section values start at 100, apart from the row types 1 to 12, so the two groups cannot be
	 * confused.
	 */
	public final static int SECTION_TYPE_CD_DRIVES = 100;
	public final static int SECTION_TYPE_USB_DRIVES = 101;
	public final static int SECTION_TYPE_LOCAL_FOLDERS = 102;
	public final static int SECTION_TYPE_NETWORK_SHARES = 103;
	public final static int SECTION_TYPE_REMOTE_RESOURCES = 104;
	
	
	private Object treeRowValue;
	private int treeRowType;
	private int parentSection;
	private String treeRowInfo;
	
	/**
	 * No parent section (0) and no extra text.
	 */
	public TalnetixTreeObject(Object objTreeRowValue, int iTreeRowType)
	{
		this(objTreeRowValue, iTreeRowType, 0, null);		
	}
	
	public TalnetixTreeObject(Object objTreeRowValue, int iTreeRowType, int iParentSection)
	{
		this(objTreeRowValue, iTreeRowType, iParentSection, null);
	}
	
	public TalnetixTreeObject(Object objTreeRowValue, int iTreeRowType, int iParentSection, String sTreeRowInfo)
	{
		treeRowValue = objTreeRowValue;
		treeRowType = iTreeRowType;
		parentSection = iParentSection;
		treeRowInfo = sTreeRowInfo;
	}

	public Object getTreeRowValue()
	{
		return treeRowValue;
	}

	public int getTreeRowType()
	{
		return treeRowType;
	}
	
	public String getTreeRowInfo()
	{
		return treeRowInfo;
	}
	
	public int getParentSection()
	{		
		return parentSection;
	}
	
	public void setParentSection(int parentSection)
	{		
		this.parentSection = parentSection;
	}
	
	public void setTreeRowInfo(String treeRowInfo)
	{		
		this.treeRowInfo = treeRowInfo;
	}	
	
	public String toString()
	{
		// A null value throws here, so every row that is displayed needs a non-null value.
		return treeRowValue.toString();
	}
	
	
}
