/*
 * Implements the server operations menu. Each handler first asks the user to confirm, choose a
 * file or set archive options on the Swing UI. It then hands the server work to an anonymous
 * LongTaskRunner, whose runTask gets a Connection for the profile from ConnectionManager and calls
 * one of its services with the connection's security key. Values the runner needs travel as final
 * locals or as the runner's argument: a single profile, or an Object array read back by position
 * with getArg. Fields declared inside a runner carry results from runTask to finishedTask, which
 * shows a dialog or resets the tree selection. Settings and upgrade transfers use a
 * TRScpConnection to the profile's address, and no file is copied unless its isAuthorized check
 * passes.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.bom.SystemStatus;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRScpConnection;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.dlg.ManualArchiveDlg;
import com.talnetix.app.remoteui.common.dlg.TRStatusDlg;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.dom.archiver.ArchiveOptions;
import com.talnetix.tech.util.SaveAsFileChooserFilter;
import com.talnetix.tech.util.SimpleFileChooserFilter;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Every handler builds a new runner instance, so the result fields inside runners are never shared
 * between calls or profiles.
 */
public class TROperationControl  implements TROperationListener
{
    TalnetixTree tree;

@Override
public  void handleTRInfo(final TRProfile profile)
{
  LongTaskRunner obj = new LongTaskRunner (
        "TROperationControl.GetTRInfo",
        null,
        profile,
        false,
		false)
{
  // Written by runTask and read by finishedTask; while it is null, finishedTask shows nothing.
  SystemStatus status;

@Override
 public void finishedTask()
{
  if (status == null) return;

  TRStatusDlg dlg = new TRStatusDlg(status);
  dlg.setVisible(true);
}

@Override
 public void runTask(final Object arg) throws Exception
{
  TRProfile profile = (TRProfile)arg;
  Connection con = ConnectionManager.getConnection (profile);
  status = con.getSystemService().getSystemStatus(con.getSecurityKey());
}

};
}

// --------------------------------------------------------------------
@Override
public void handleTRRebuildDB(final TRProfile profile)
{
  int result = JOptionPane.showConfirmDialog (
         BaseFrame.getFrame(),
         Messages.getString("TROperationControl.ConfirmRebuild"),
         "",
         JOptionPane.OK_CANCEL_OPTION);

  // The dialog offers OK and Cancel, yet the test is against YES_OPTION; this works because
  // JOptionPane gives YES_OPTION and OK_OPTION the same value 0, so only OK goes on, while Cancel
  // (2) or closing the dialog (-1) returns.
  if (result != JOptionPane.YES_OPTION)  return;

  LongTaskRunner obj = new LongTaskRunner (
        "TROperationControl.RebuildingTRDB",
        "TROperationControl.RebuildComplete",
        profile,
        true,
        false)
{
@Override
 public void finishedTask()
{
}

@Override
 public String getStatus(final Object arg) throws Exception
{
  TRProfile profile = (TRProfile)arg;
  Connection con = ConnectionManager.getConnection (profile);

  // Fills the localized progress template with the rebuild status the server reports, giving the
  // status text this runner returns.
  return StringUtils.printf(
        Messages.getString("TROperationControl.RebuiltXofYcalls"), 
        con.getDatabaseService().getRebuildStatus(con.getSecurityKey()));
}

@Override
 public void runTask(final Object arg) throws Exception
{
  TRProfile profile = (TRProfile)arg;
  Connection con = ConnectionManager.getConnection (profile);
  // This only starts the rebuild; progress is read separately through getStatus.
  con.getDatabaseService().rebuildDatabase(con.getSecurityKey());
}

};

}

// --------------------------------------------------------------------
@Override
public void handleTRArchive(final TRProfile trProfile)
{
	// The archive dialog is told to allow deletion only when the profile is an admin user.
	boolean allowDelete = trProfile.isAdminUser();
	// Final so that both runners below work on this same dialog: the first may enable network
	// archiving, the second makes the dialog visible.
	final ManualArchiveDlg dlg = new ManualArchiveDlg(allowDelete);

	 LongTaskRunner obj1 = new LongTaskRunner (
          "TROperationControl.GetLicense",
          null,
          trProfile,
          false,
  		  false)
  {
    // Filled by runTask from the configuration service; if it stays null, the dialog keeps the
    // network archive setting it was built with.
    LicenseSettings licenseSettings;
	  
	@Override
	 public void finishedTask()
	{
	  if (licenseSettings != null)
	  {
		  String licenseKey = licenseSettings.getFeatureLicenseKey();
		  License l = new License (licenseKey);
		  // An invalid key changes nothing; a valid key passes on whether its features allow
		  // network archiving.
		  if (l.isValid())
		  {
		  	dlg.allowNetworkArchive(l.isNetworkArchiveAllowed());
		  }
	  }
	}

	@Override
	 public void runTask(final Object arg) throws Exception
	{
		TRProfile profile = (TRProfile)arg;
		Connection con = ConnectionManager.getConnection (profile);
		licenseSettings = con.getConfigurationService().getLicenseSettings(con.getSecurityKey());
	}
  
  };
	
  LongTaskRunner obj = new LongTaskRunner (
        "TROperationControl.GetTRInfo",
        null,
        trProfile,
        false,
		false)
{
  // Used only to check that the server answered: the dialog is shown only when a status came back.
  SystemStatus status;

@Override
 public void finishedTask()
{
  if (status != null)
  {
	dlg.setVisible(true);
  }
}

@Override
 public void runTask(final Object arg) throws Exception
{
  TRProfile profile = (TRProfile)arg;
  Connection con = ConnectionManager.getConnection (profile);
  status = con.getSystemService().getSystemStatus(con.getSecurityKey());
}

};
  
  // Archiving goes ahead only when the dialog reports OK, and the options are read only after this
  // check.
  if (!dlg.isOKButtonPressed()) return;

  final ArchiveOptions options = dlg.getOptions();

  // ----  LongTaskRunner  ----------------

  new LongTaskRunner (
        "TROperationControl.StartingManualArchive",
        null,
        new Object[] {trProfile, options},
        true,
		true) 
{
// Holds the latest archive status text, written by getStatus and by runTask when the start fails.
String status;

@Override
 public void finishedTask()
{
}

@Override
 public void handleCancel() throws Exception
{
  TRProfile profile = (TRProfile) getArg(0);
  Connection con = ConnectionManager.getConnection (profile);
  // Cancelling asks the server to stop the running archive, over a connection looked up again for
  // the same profile.
  con.getArchiveService().cancelArchive(con.getSecurityKey());
}

@Override
 public void runTask(final Object arg0) throws Exception
{
  // The casts rely on the order of the array given to the constructor: position 0 holds the
  // profile and position 1 the archive options.
  ArchiveOptions options = (ArchiveOptions) getArg(1);
  TRProfile profile = (TRProfile) getArg(0);
  Connection con = ConnectionManager.getConnection (profile);

  boolean ok = con.getArchiveService().startArchive (
                con.getSecurityKey(),
                options.getArchiveType(),
                options.getDeviceType(),
                options.isDeleteCalls(),
				options.isMarkCalls(),
                options.getSearchCriteria());

  // A false result gives no reason, so the server's archive status text is fetched and thrown as
  // the exception message.
  if (!ok) 
  {
    status = con.getArchiveService().getArchiveStatus(con.getSecurityKey());
    throw new Exception (status);
  }
}

@Override
 public String getStatus(final Object arg) throws Exception
{
  TRProfile profile = (TRProfile) getArg(0);
  Connection con = ConnectionManager.getConnection (profile);
  status = con.getArchiveService().getArchiveStatus(con.getSecurityKey());

  return status;
}

};

}

// --------------------------------------------------------------------
@Override
public void handleTRUpgradeSw(final TRProfile profile, final TalnetixTree tree)
{
	// The two-argument form offers Yes, No and Cancel; only Yes continues, and the other choices
	// or closing the dialog return.
	int result = JOptionPane.showConfirmDialog (
	  		BaseFrame.getFrame(),
	  		Messages.getString("TROperationControl.ConfirmUpgrade"));

	if (result != JOptionPane.YES_OPTION)  return;

	  // Location of software packages

	  JFileChooser chooser = new JFileChooser();

	  FileFilter filter = new FileFilter ()
	  {
	    @Override
		 public boolean accept (final File f)
	    {
	      if (f != null)
	      {
	        // Directories pass the filter so the user can browse into them.
	        if (f.isDirectory())  return true;
	        String extension = getExtension(f);

	        if ("tgz".equals(extension)) return true;
	      }

	      return false;
	    }

	    @Override
		 public String getDescription()
	    {
	      return new String("*.tgz Total Recall VR Application Package");
	    }

	    private String getExtension (final File f)
	    {
	      String ext = null;
	      String s = f.getName();
	      int i = s.lastIndexOf('.');

	      // The dot must be neither the first nor the last character: "pkg.tgz" gives i = 3 and
	      // "tgz", while ".tgz" (i = 0) and "pkg." (dot at the last index) give null and are
	      // rejected; lower-casing lets "PKG.TGZ" through.
	      if (i > 0 &&  i < s.length() - 1)
	      {
	        ext = s.substring(i+1).toLowerCase();
	      }

	      return ext;
	    }

	  };  // filter

	  chooser.setFileFilter (filter);

	  int returnVal = chooser.showOpenDialog(BaseFrame.getFrame());
	  if (returnVal != JFileChooser.APPROVE_OPTION) return;

	  String fileName = chooser.getSelectedFile().getAbsolutePath();

	// ----  OK Begin  LongTaskRunner  ----------------------------

	new LongTaskRunner (
	    "TROperationControl.TransferringUpgrade",
	    "TROperation.UpgradeComplete",
	    new Object[] {profile, fileName, tree},
		false,
		false) 
	{
	// getArg(2) is the tree passed in the argument array; its selection goes back to the root node
	// when the task finishes.
	@Override
	 public void finishedTask()
	{
      ((TalnetixTree)getArg(2)).setSelectionToRootNode();
	}

	@Override
	 public void runTask(final Object arg) throws Exception
	{
	  TRProfile profile = (TRProfile)getArg(0);
	  Connection con = ConnectionManager.getConnection (profile);
      con.getConfigurationService().removeTemporySettingsFile(con.getSecurityKey());

	  TRScpConnection scpConnection = new TRScpConnection(
	    		profile.getAddress(), 
	    		"totalrecall");

	  // This check fails before anything is copied, so a rejected login never reaches the shutdown
	  // request below.
	  if (!scpConnection.isAuthorized())
	  {
	    throw new IOException("Not authorized for this server");
	  }

	  // Copies the chosen package into the server's /tmp directory with mode 0644, which gives the
	  // owner read and write access and everyone else read access.
	  scpConnection.putLocalFile((String)getArg(1), "/tmp", "0644");
	  scpConnection.close();
	  // Sent only after the copy has finished and the connection is closed, so the package is
	  // already on the server when it is told to shut down for the upgrade.
	  con.getOperatorService().shutdownForUpgrade(con.getSecurityKey());

	}

	};
}

// --------------------------------------------------------------------
@Override
public void handleTRShutdown(final TRProfile profile, final TalnetixTree tree)
{
    int result = JOptionPane.showConfirmDialog (
    		BaseFrame.getFrame(),
    		Messages.getString("TROperationControl.ConfirmShutdown"),
    		"",
    		JOptionPane.OK_CANCEL_OPTION);

    if (result != JOptionPane.YES_OPTION)  return;

    // ----  OK Begin  LongTaskRunner  ----------------------------

    new LongTaskRunner (
        "TROperationControl.ShuttingDown",
        "TROperationControl.ShutdownComplete",
        new Object[] {profile, tree},
		false,
		false) 
	{
	   // Here the tree is at position 1 of the argument array, after the profile.
	   @Override
	    public void finishedTask()
	   {
	      ((TalnetixTree)getArg(1)).setSelectionToRootNode();
	   }

	   @Override
	    public void runTask(final Object arg) throws Exception
	    {
	      TRProfile profile = (TRProfile)getArg(0);
		  Connection con = ConnectionManager.getConnection (profile);

	      con.getSystemService().shutdown(con.getSecurityKey());

	    }
	
	};
}

// --------------------------------------------------------------------
@Override
public void handleTRRestart(final TRProfile profile, final TalnetixTree tree)
{
 	 int result = JOptionPane.showConfirmDialog (
 	        			BaseFrame.getFrame(),
 	        			Messages.getString("TROperationControl.ConfirmRestart"),
 	        			"",
 	        			JOptionPane.OK_CANCEL_OPTION);

 	 if (result != JOptionPane.YES_OPTION)  return;

 	 new LongTaskRunner (
 	        "TROperationControl.Restarting",
 	        "TROperationControl.RestartComplete",
 	        new Object[] {profile, tree},
 			false,
 			false) 
 		{
 		@Override
 	    public void finishedTask()
 		{
 	      ((TalnetixTree)getArg(1)).setSelectionToRootNode();
 		}
 	
 		@Override
 	    public void runTask(final Object arg) throws Exception
 	    {
 	      TRProfile profile = (TRProfile)getArg(0);
 		  Connection con = ConnectionManager.getConnection (profile);
 		  con.getSystemService().restart(con.getSecurityKey());
 		  
 	    }
 		
 		};
}

// --------------------------------------------------------------------
//  Load Settings
// --------------------------------------------------------------------
@Override
public void handleTRLoadSettings(final TRProfile profile)
{
	int result = JOptionPane.showOptionDialog(
			BaseFrame.getFrame(), 
			Messages.getString("TROperationControl.ShutdownRequired"),
			new String("Message"),
			JOptionPane.OK_CANCEL_OPTION, 
			JOptionPane.INFORMATION_MESSAGE,
			null,
			null,
			null);
	// The dialog only says that a shutdown is required; choosing Cancel abandons the load before
	// any file is picked.
	if (result == JOptionPane.CANCEL_OPTION)
	{
		return;
	}

	SimpleFileChooserFilter filter = new SimpleFileChooserFilter();
	filter.addExtension("trs");
	filter.setDescription(Messages.getString("TROperationControl.trsDescription"));

	JFileChooser chooser = new JFileChooser();
	// With the accept-all filter and the default filters removed, the .trs filter is the only
	// choice in the chooser.
	chooser.setAcceptAllFileFilterUsed(false);
	chooser.resetChoosableFileFilters();
	chooser.setFileFilter(filter);

	int returnVal = chooser.showOpenDialog(BaseFrame.getFrame());
	if (returnVal != JFileChooser.APPROVE_OPTION) return;

	String fileName = chooser.getSelectedFile().getAbsolutePath();

	new LongTaskRunner(
	    "TROperationControl.TransferringSettings",
	    "TROperation.SettingsLoadedSuccessfully",
	    new Object[] { profile, fileName },
		false,
		false) {

	@Override
	 public void finishedTask()
	{
	}

	@Override
	 public void runTask(final Object arg) throws Exception
	{
	 TRProfile profile = (TRProfile) getArg(0);
	 Connection con = ConnectionManager.getConnection (profile);
	 // The server's temporary settings file is removed here before the upload and again after
	 // loading, so none is left from this or an earlier transfer.
	 con.getConfigurationService().removeTemporySettingsFile(con.getSecurityKey());

	  TRScpConnection scpConnection = new TRScpConnection(
	    		profile.getAddress(), 
	    		"totalrecall");

	  if (!scpConnection.isAuthorized())
	  {
	    throw new IOException("Not authorized for this server");
	  }

	  // Uploads under the fixed name /tmp/settings.trs, whatever the local file is called;
	  // unzipAndLoadSettings runs only after this copy and close have succeeded.
	  scpConnection.putAsLocalFile((String)getArg(1), "/tmp/settings.trs", "0644");
	  scpConnection.close();
	  con.getConfigurationService().unzipAndLoadSettings(con.getSecurityKey());
	  con.getConfigurationService().removeTemporySettingsFile(con.getSecurityKey());

	}

	};
}

// --------------------------------------------------------------------
//  Save Settings
// --------------------------------------------------------------------
@Override
public void handleTRSaveSettings(final TRProfile profile)
{
	JFileChooser fileChooser = new JFileChooser();
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.resetChoosableFileFilters();
	fileChooser.addChoosableFileFilter(
			new SaveAsFileChooserFilter(
					".trs",
					Messages.getString("TROperationControl.trsDescription")
					));
	int returnVal = fileChooser.showSaveDialog(BaseFrame.getFrame());
	if (returnVal == JFileChooser.APPROVE_OPTION)
	{
	    File file = fileChooser.getSelectedFile();
	    
		// The cast holds because this filter is the only choosable one once the accept-all filter
		// is turned off.
		SaveAsFileChooserFilter filter = (SaveAsFileChooserFilter)fileChooser.getFileFilter();
		final File f2 = filter.getFileWithExtension(file);
 	    
 	    new LongTaskRunner(
		 "TROperationControl.TransferringSettings",
		 "TROperation.SettingsSavedSuccessfully",
		 new Object[] {profile, f2},
		 false,
		 false) 
 		{

 		 @Override
 			public void finishedTask()
 		 {
 		 }

 		@Override
 		 public void runTask(final Object arg) throws Exception
 		{
 		  TRProfile profile = (TRProfile)getArg(0);
 		  Connection con = ConnectionManager.getConnection (profile);
 		  // The server packs its settings first, and the download then reads /tmp/settings.trs,
 		  // the same fixed path the load handler uploads to.
 		  con.getConfigurationService().zipSettings(con.getSecurityKey());

 		  TRScpConnection scpConnection = new TRScpConnection(
 		    		profile.getAddress(), 
 		    		"totalrecall");

 		  if (!scpConnection.isAuthorized())
 		  {
 		    throw new IOException("Not authorized for this server");
 		  }

 		  // The target is the local path from the save dialog, passed in as getArg(1).
 		  scpConnection.getAsRemoteFile ("/tmp/settings.trs", ((File)getArg(1)).getAbsolutePath());
 		  scpConnection.close();
 		  con.getConfigurationService().removeTemporySettingsFile(con.getSecurityKey());

 		}  
 		};
	}
}

// --------------------------------------------------------------------

}
