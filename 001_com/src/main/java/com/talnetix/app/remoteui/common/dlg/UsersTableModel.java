/*
 * Presents the user profiles held in the current user's settings as a read-only table with two
 * columns, name and security level. The settings object is taken from CurrentUser once, at
 * construction, and every query and change goes straight to it, so rows reflect that object's
 * contents at the moment they are read.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;

import javax.swing.table.AbstractTableModel;

public class UsersTableModel extends AbstractTableModel
{
	UIConfigurationSettings settings;

	final String[] columnNames = {Messages.getString("UsersTableModel.User_1"), Messages.getString("UsersTableModel.SecurityLevel_2")}; //$NON-NLS-1$ //$NON-NLS-2$
	static final int USER_FIELD = 0;
	static final int SECURITY_LEVEL_FIELD = 1;

	public UsersTableModel()
	{
		settings = CurrentUser.getSettings();
	}

	public UIConfigurationSettings getUIConfigSettings()
	{
		return settings;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public void addUser(UserProfile profile)
	{
		settings.addUserProfile(profile);
	}

	public void removeUser(int userIndex)
	{
		settings.removeUserProfile(userIndex);
	}

	public UserProfile getUser(int userIndex)
	{
		return settings.getUserProfile(userIndex);
	}

	public void setUser(UserProfile profile)
	{
		settings.setUserProfile(profile);
	}

	public boolean containsUser(String userName)
	{
		if (settings.getUserProfile(userName) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true only for a non-null admin profile when at most one admin exists. With two
	 * admins it returns false for either of them, and a non-admin or null profile also gives
	 * false.
	 */
	public boolean isOnlyAdminUser(UserProfile profile)
	{
		if (profile != null && profile.isAdminUser())
		{
			if (settings.getNumberAdminUsers() > 1)
			{
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int getColumnCount()
	{
		// Fixed at 2, matching the two entries of columnNames and the USER_FIELD and
		// SECURITY_LEVEL_FIELD indexes.
		return 2;
	}

	@Override
	public Class getColumnClass(int c)
	{
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public int getRowCount()
	{
		return settings.getNumberOfUsers();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object retVal = null;
		// Rows are looked up by index in the settings; any column other than the two known ones
		// returns null.
		UserProfile profile = settings.getUserProfile(rowIndex);
		switch (columnIndex)
		{
		case USER_FIELD:
			retVal = profile.getUserName();
			break;
		case SECURITY_LEVEL_FIELD:
			if (profile.isAdminUser())
			{
				retVal = Messages.getString("UsersTableModel.Admin_3"); //$NON-NLS-1$
			}
			else
			{
				retVal = Messages.getString("UsersTableModel.User_4"); //$NON-NLS-1$
			}
			break;
		}
		return retVal;
	}
}
