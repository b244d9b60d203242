package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.settings.TRProfile;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table model listing the TotalRecall profiles (address, masked PIN, description).
 */
class TRProfileTableModel extends AbstractTableModel
{

	final String[] columnNames = {Messages.getString("ConfigUserDlg.Address_21"),Messages.getString("ConfigUserDlg.PIN_22"),Messages.getString("ConfigUserDlg.Description_23")};  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The vector is kept as given, not copied, so rows added or removed here change the caller's
	 * list.
	 */
	private Vector trProfiles;

	public TRProfileTableModel(Vector trProfiles)
	{
		this.trProfiles = trProfiles;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return trProfiles.size();
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public Object getValueAt(int row, int col)
	{
		TRProfile profile = (TRProfile) trProfiles.get(row);
		if (col == 0)
		{
			return profile.getAddress();
		}
		else if (col == 1)
		{
			// The PIN is never shown; every row shows the same fixed mask.
			return "****";
		}
		else if (col == 2)
		{
			return profile.getDescription();
		}
		else
		{
			return ""; //$NON-NLS-1$
		}
	}
	
	public Class getColumnClass(int c)
	{
	    return String.class;
	}
	     
	public boolean isCellEditable(int row, int col)
	{
	    return false;
	}
	
	/**
	 * Add TotalRecall on the end of the array
	 * If cascaded, we need to add it after the host
	 * @param tr profile to be added
	 */
	public void addTR(TRProfile tr)
	{
		if (tr.isCascaded())
		{
			int hostIndex = 0;
			for (int i = 0; i < trProfiles.size(); i++)
			{
				if (tr.getCascadeHostID() == ((TRProfile)trProfiles.get(i)).getProfileID())
				{
					hostIndex = i;
				}
			}
			trProfiles.insertElementAt(tr, hostIndex + 1);
		}
		else
		{
			trProfiles.add(tr);
		}
	}
	
	/**
	 * Remove a TR from the list
	 * @return false if you cannot remove the TR, true otherwise (removed)
	 */
	public boolean removeTR(int i)
	{
		TRProfile profileToRemove = getTR(i);
		if (profileToRemove.isDialup())
		{
			for (int j = 0; j < trProfiles.size(); j++)
			{
				TRProfile profile = (TRProfile)trProfiles.get(j);
				if (profile.isCascaded() && profile.getCascadeHostID() == profileToRemove.getProfileID())
				{
					return false;
				}
			}
		}
		trProfiles.remove(i);
		// The profile's connection is disposed only after the row is removed.
		ConnectionManager.disposeConnection(profileToRemove);
		return true;
	}
	
	public void setTR(TRProfile tr, int i)
	{
		trProfiles.setElementAt(tr, i);
	}
	
	public TRProfile getTR(int i)
	{
		return (TRProfile) trProfiles.get(i);
	}
	
	public TRProfile[] getAllTRs()
	{
		TRProfile[] array = new TRProfile[trProfiles.size()];
		for (int i = 0; i < trProfiles.size(); i++)
		{
			array[i] = (TRProfile)trProfiles.get(i);
		}
		return array;
	}
}
