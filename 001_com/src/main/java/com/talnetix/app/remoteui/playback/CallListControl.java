package com.talnetix.app.remoteui.playback;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.TRScpConnection;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.PlayControlToolbar;
import com.talnetix.app.remoteui.common.dlg.CustomiseSelectionDlg;
import com.talnetix.app.remoteui.common.dlg.FileFormatDlg;
import com.talnetix.app.remoteui.common.dlg.NotesDlg;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.search.CallListModel;
import com.talnetix.app.remoteui.search.SearchController;
import com.talnetix.app.remoteui.search.SearchState;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.recordings.FileConverter;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.MP3Encoder;
import com.talnetix.tech.util.StringUtils;
import com.talnetix.tech.util.TRMailer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Handles the call list buttons of the playback toolbar: save the selected calls to a folder as
 * TRC, MP3 or WAV files, mail them, add a note to a call, delete calls from a local folder and
 * choose the columns of the call list.
 */
public class CallListControl implements ActionListener
{
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui.playback"); //$NON-NLS-1$

	private PlaybackControl playbackControl;
	private PlayControlToolbar toolbar;
	private ProgressDialog progressDialog;

	/**
	 * The toolbar's Save, Email, Note, Delete and Customise buttons are wired to this control.
	 */
	public CallListControl(PlaybackControl playbackControl, PlaybackPanel playbackPanel)
	{
		this.playbackControl = playbackControl;
		toolbar = playbackControl.playControlToolbar;

		toolbar.getBtnSave().addActionListener(this);
		toolbar.getBtnEmail().addActionListener(this);
		toolbar.getBtnNote().addActionListener(this);
		toolbar.getBtnDeleteCall().addActionListener(this);
		toolbar.addCustomTableButtonListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (PlayControlToolbar.ACTION_CUSTOMISE_TABLE.equals(e.getActionCommand()))
		{
			handleCustomiseTable();
		}
		else if (e.getSource() == toolbar.getBtnSave())
		{
			handleSave();
		}
		else if (e.getSource() == toolbar.getBtnEmail())
		{
			handleEmail();
		}
		else if (e.getSource() == toolbar.getBtnNote())
		{
			handleNote();
		}
		else if (e.getSource() == toolbar.getBtnDeleteCall())
		{
			handleDelete();
		}
	}

	/**
	 * Lets the user pick the call list columns; the choice is kept in the user's preferences.
	 */
	private void handleCustomiseTable()
	{
		CustomiseSelectionDlg dlg = new CustomiseSelectionDlg(BaseFrame.getFrame());
		dlg.setColumnList(CallListModel.getPossibleColumnNames(), CurrentUser.getCurrentUser().getColumnPreferences());
		dlg.show();
		if (!dlg.okPressed())
			return;

		CurrentUser.getCurrentUser().setColumnPreferences(dlg.getSelection());

		CallListModel model = getCallListModel();
		if (model != null)
		{
			model.setupCurrentColumns();
			model.fireTableStructureChanged();
		}
	}

	/**
	 * Edits the note of the selected call. Notes are stored with calls in local folders only.
	 */
	private void handleNote()
	{
		Recording rec = SearchState.getInstance().getSelectedRecording();
		if (rec == null)
			return;
		if (!checkLocalFolder())
			return;

		NotesDlg dlg = new NotesDlg(BaseFrame.getFrame(), rec.getNotes() == null ? "" : rec.getNotes()); //$NON-NLS-1$
		dlg.show();
		if (!dlg.okPressed())
			return;

		rec.setNotes(dlg.getNotes());
		LocalFolderDatabase.getInstance().addNote(rec);

		CallListModel model = getCallListModel();
		int row = SearchState.getInstance().getSearchSelection();
		if (model != null && row >= 0 && row < model.getRowCount())
			model.fireTableRowsUpdated(row, row);
	}

	/**
	 * Deletes the selected calls, database entries and files, from the local folder.
	 */
	private void handleDelete()
	{
		int[] selections = SearchState.getInstance().getSearchSelections();
		if (selections == null || selections.length == 0)
			return;
		if (!checkLocalFolder())
			return;

		int n = JOptionPane.showConfirmDialog(BaseFrame.getFrame(),
				StringUtils.printf(Messages.getString("CallListControl.Delete_%d_calls"), selections.length), //$NON-NLS-1$
				Messages.getString("CallListControl.Delete_calls"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
		if (n != JOptionPane.YES_OPTION)
			return;

		playbackControl.doStop();

		// Rows go from the highest index down, so the lower indexes stay valid.
		int[] rows = selections.clone();
		Arrays.sort(rows);
		CallListModel model = getCallListModel();
		List results = SearchState.getInstance().getSearchResult();
		for (int i = rows.length - 1; i >= 0; i--)
		{
			Recording rec = (Recording) results.get(rows[i]);
			try
			{
				LocalFolderDatabase.getInstance().removeRecording(rec);
			}
			catch (Exception e)
			{
				logger.error("Cannot delete " + rec.getFileName(), e); //$NON-NLS-1$
				JOptionPane.showMessageDialog(BaseFrame.getFrame(), e.getMessage(),
						Messages.getString("CallListControl.Delete_calls"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return;
			}
			// The model holds the search result list, so removing the row removes the call from
			// both.
			if (model != null)
				model.removeRow(rows[i]);
			else
				results.remove(rows[i]);
		}
		SearchState.getInstance().setSearchSelections(null);
		SearchState.getInstance().setSearchSelection(-1);
	}

	/**
	 * Saves the selected calls into a folder the user picks, in the format the user picks.
	 */
	private void handleSave()
	{
		final Recording[] recs = getAuthorizedSelection();
		if (recs == null)
			return;

		FileFormatDlg formatDlg = new FileFormatDlg();
		formatDlg.show();
		if (!formatDlg.isOK())
			return;
		final int format = formatDlg.getFormat();

		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(Messages.getString("CallListControl.Save_calls_to")); //$NON-NLS-1$
		if (chooser.showSaveDialog(BaseFrame.getFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		writeInBackground(recs, chooser.getSelectedFile(), format, false);
	}

	/**
	 * Writes the selected calls into the temporary folder in the format the user picks and opens
	 * a new mail with them attached in the desktop mail program.
	 */
	private void handleEmail()
	{
		final Recording[] recs = getAuthorizedSelection();
		if (recs == null)
			return;

		FileFormatDlg formatDlg = new FileFormatDlg();
		formatDlg.show();
		if (!formatDlg.isOK())
			return;
		final int format = formatDlg.getFormat();

		FileMgr.makeDirs(FileMgr.getTemporaryPath());
		writeInBackground(recs, new File(FileMgr.getTemporaryPath()), format, true);
	}

	/**
	 * Writes the calls into the folder off the event thread behind a progress dialog; then
	 * reports the copy, or with mail opens a new mail with the files attached.
	 */
	private void writeInBackground(final Recording[] recs, final File dir, final int format, final boolean mail)
	{
		SwingWorker worker = new SwingWorker(null)
		{
			public Object construct()
			{
				return writeFiles(recs, dir, format);
			}

			public void finished()
			{
				progressDialog.setVisible(false);
				progressDialog = null;
				CopyResult result = (CopyResult) get();
				if (result.error != null)
				{
					showCopyError(result);
				}
				else if (mail)
				{
					TRMailer.getInstance().mailFiles("", //$NON-NLS-1$
							Messages.getString("CallListControl.Email_subject"), "", //$NON-NLS-1$ //$NON-NLS-2$
							(String[]) result.files.toArray(new String[0]));
				}
				else
				{
					JOptionPane.showMessageDialog(BaseFrame.getFrame(),
							StringUtils.printf(Messages.getString("TableTreeTransferHandler.Copied_%d_Files_5"), //$NON-NLS-1$
									result.files.size()),
							Messages.getString("TableTreeTransferHandler.Copy_Complete_6"), //$NON-NLS-1$
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};
		worker.start();
		progressDialog = new ProgressDialog(BaseFrame.getFrame(),
				Messages.getString("TableTreeTransferHandler.Copying_Files_3")); //$NON-NLS-1$
		progressDialog.setVisible(true);
	}

	/**
	 * Outcome of writing calls to a folder: the files written, and on failure the error with the
	 * source and target of the call that failed.
	 */
	private static class CopyResult
	{
		List files = new ArrayList();
		String error;
		String fromPath;
		String toPath;
	}

	/**
	 * Runs off the event thread. Each call is written as "channel_name.ext"; the first failure
	 * stops the run.
	 */
	private CopyResult writeFiles(Recording[] recs, File dir, int format)
	{
		CopyResult result = new CopyResult();
		for (int i = 0; i < recs.length; i++)
		{
			result.fromPath = recs[i].getFileName();
			result.toPath = dir.getAbsolutePath();
			boolean fetched = (SearchState.getInstance().getSearchDevice() == SearchState.SD_TR);
			String source = null;
			try
			{
				source = getLocalFile(recs[i]);
				String name = new File(source).getName();
				if (name.lastIndexOf('.') > 0)
					name = name.substring(0, name.lastIndexOf('.'));
				name = recs[i].getChannelNumber() + "_" + name; //$NON-NLS-1$
				result.files.add(writeFile(source, dir, name, format));
			}
			catch (IOException e)
			{
				logger.error("Cannot write " + result.fromPath + " to " + result.toPath, e); //$NON-NLS-1$ //$NON-NLS-2$
				result.error = e.getMessage();
				return result;
			}
			finally
			{
				// A call fetched from the TR is only a temporary copy.
				if (fetched && source != null)
					FileMgr.deleteFile(source);
			}
		}
		return result;
	}

	/**
	 * @return the path of the written file
	 */
	private String writeFile(String source, File dir, String name, int format) throws IOException
	{
		File target;
		switch (format)
		{
		case FileFormatDlg.WAV:
			target = new File(dir, name + ".wav"); //$NON-NLS-1$
			FileConverter.convertAudio(source, target.getPath());
			break;
		case FileFormatDlg.MP3:
			File wave = new File(dir, name + ".wav"); //$NON-NLS-1$
			FileConverter.convertAudio(source, wave.getPath());
			boolean encoded = MP3Encoder.convertToMP3(wave.getPath());
			wave.delete();
			if (!encoded)
				throw new IOException("MP3 encoding failed"); //$NON-NLS-1$
			target = new File(dir, name + ".mp3"); //$NON-NLS-1$
			break;
		default:
			target = new File(dir, name + ".trc"); //$NON-NLS-1$
			FileMgr.copyBinaryFile(source, target.getPath());
			break;
		}
		return target.getPath();
	}

	/**
	 * Where the recording of a call can be read on this machine for the device searched: calls on
	 * a TR are first fetched into the temporary folder, calls on a CD are on the user's CD drive,
	 * and archived calls lie under the folder of the archive database.
	 */
	private String getLocalFile(Recording rec) throws IOException
	{
		String fileName = rec.getFileName();
		switch (SearchState.getInstance().getSearchDevice())
		{
		case SearchState.SD_TR:
		{
			FileMgr.makeDirs(FileMgr.getTemporaryPath());
			String localFile = FileMgr.getFullTempPath(fileName.substring(fileName.lastIndexOf('/') + 1));
			TRScpConnection trSCP = new TRScpConnection(
					SearchState.getInstance().getSearchTRProfile().getAddress(), "totalrecall"); //$NON-NLS-1$
			try
			{
				if (!trSCP.isAuthorized())
					throw new IOException("Not authorized for this server"); //$NON-NLS-1$
				trSCP.getAsRemoteFile(fileName, localFile);
			}
			finally
			{
				trSCP.close();
			}
			return localFile;
		}
		case SearchState.SD_CD:
			return new File(fileName.replaceFirst("/var/calls", Matcher.quoteReplacement(CurrentUser.getCurrentUser().findCDDrive()))) //$NON-NLS-1$
					.getAbsolutePath();
		case SearchState.SD_NETWORK_SHARE_ARCHIVE:
		case SearchState.SD_USB:
		{
			String dirName = SearchState.getInstance().getDbFileName();
			dirName = dirName.substring(0, dirName.lastIndexOf(File.separatorChar));
			return dirName + fileName.replaceFirst("/var/calls", "").replace('/', File.separatorChar); //$NON-NLS-1$ //$NON-NLS-2$
		}
		default:
			return fileName;
		}
	}

	private void showCopyError(CopyResult result)
	{
		JOptionPane.showMessageDialog(BaseFrame.getFrame(),
				StringUtils.printf(Messages.getString("TableTreeTransferHandler.Could_not_copy_the_recording_from_%s_to_%s_%s_2"), //$NON-NLS-1$
						TableTreeTransferHandler.escapeBackslash(result.fromPath),
						TableTreeTransferHandler.escapeBackslash(result.toPath), result.error),
				Messages.getString("TableTreeTransferHandler.Copy_Failed_3"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}

	/**
	 * @return the selected calls, or null when none is selected or, for a TR, the user may not
	 *         hear one of them (after telling the user)
	 */
	private Recording[] getAuthorizedSelection()
	{
		Recording[] recs = SearchState.getInstance().getSelectedRecordings();
		if (recs == null || recs.length == 0)
			return null;

		if (SearchState.getInstance().getSearchDevice() == SearchState.SD_TR)
		{
			TRProfile profile = SearchState.getInstance().getSearchTRProfile();
			for (int i = 0; profile != null && i < recs.length; i++)
			{
				if (!profile.getAuthorizedExtensions().isAuthorized(recs[i]))
				{
					JOptionPane.showMessageDialog(BaseFrame.getFrame(),
							Messages.getString("CallListControl.NotAuthorized"), //$NON-NLS-1$
							Messages.getString("CallListControl.Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
					return null;
				}
			}
		}
		return recs;
	}

	/**
	 * @return true when the calls listed come from a local folder; otherwise tells the user that
	 *         only those can be changed
	 */
	private boolean checkLocalFolder()
	{
		if (SearchState.getInstance().getSearchDevice() == SearchState.SD_LOCAL_FOLDER)
			return true;
		JOptionPane.showMessageDialog(BaseFrame.getFrame(),
				Messages.getString("CallListControl.Local_folder_only"), //$NON-NLS-1$
				Messages.getString("CallListControl.Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		return false;
	}

	/**
	 * The model behind the call list table (under the sorter once a search has filled it).
	 */
	private CallListModel getCallListModel()
	{
		CallListModel model = SearchController.getInstance().getCallListModel();
		if (model == null)
		{
			JTable table = SearchController.getInstance().getTable();
			if (table != null && table.getModel() instanceof CallListModel)
				model = (CallListModel) table.getModel();
		}
		return model;
	}
}
