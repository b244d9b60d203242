/*
 * Builds a two-tab Swing view for call detail records: one tab collects raw record strings from
 * the server, and the other manages and tests the parsers that read them. setConfig must run
 * first, because every handler reads trProfile to get a connection from ConnectionManager, and the
 * parser handlers also read and change oldCDRSettings. Adding or removing a parser edits
 * oldCDRSettings in place, pushes a copy of it to the configuration service, then reloads both
 * panels from it. handleApply and handleRestore send the panel values back to the server. On a
 * successful apply, the sent settings become the new oldCDRSettings.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.bom.Smdr;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRScpConnection;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.dlg.CallInfoDlg;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.tech.util.StringUtils;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.SaveAsFileChooserFilter;
import com.talnetix.tech.util.SimpleFileChooserFilter;
import com.talnetix.tech.util.TRMailer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class PBXView extends BaseView {
	private static final long serialVersionUID = 7810993299860627814L;
	
	private SMDRCollectorPanel collectorPanel = new SMDRCollectorPanel();
	private SNDRParserPanel parserPanel;
	private JTabbedPane tabs;
	/**
	 * Holds the settings last loaded or last applied. The parser handlers edit this object
	 * directly, and handleApply starts from a copy of it.
	 */
	private SMDRCollectorSettings oldCDRSettings;
	private InetSettings oldInetSettings;
	private TRProfile trProfile;
	
	public PBXView(TRLanApplicationControl control) {
		super(control);

		collectorPanel.getRequestCollectedBtn().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRequestCollected();
			}
		});
		collectorPanel.getSaveAsBtn().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleSaveStrings();
			}
		});
		collectorPanel.getEmailBtn().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleEmailStrings();
			}
		});

		parserPanel = new SNDRParserPanel();
		parserPanel.getAddNewParserBtn().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleAddNewParser();
			}
		});
		parserPanel.getRemoveParserBtn().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRemoveParser();
			}
		});
		parserPanel.getParseBtn().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleParse();
			}
		});
		parserPanel.getTestStringBtn().addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleGetTestString();
			}
		});
		
		tabs = new JTabbedPane();
		tabs.addTab( Messages.getString("PBXView.SMDRCollector"), collectorPanel );
		tabs.addTab( Messages.getString("PBXView.SMDRParser"), parserPanel  );
		
		thePanel.setLayout( new BorderLayout() );
		thePanel.add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Sends the panel's test string to the server's parser and shows the returned record. A null
	 * test string does nothing. Connection, security and remote errors are only printed, so the
	 * panel keeps its previous record.
	 */
	private void handleParse() {
		try {
			String testString = parserPanel.getTestString();
			if( testString != null ) {
				Connection con = ConnectionManager.getConnection(trProfile);
				Smdr cdr = con.getSmdrService().parse(con.getSecurityKey(), testString );
				this.parserPanel.setCDR( cdr );
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the parser test field with the last record string the server collected, so it can then
	 * be parsed. Errors are only printed.
	 */
	private void handleGetTestString() {
		try {
			Connection con = ConnectionManager.getConnection(trProfile);
			String cdr = con.getSmdrService().getLastCollected( con.getSecurityKey() );
			this.parserPanel.setTestString( cdr );
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads a chosen xml or class parser file to the server, adds its file name to the parser
	 * list and makes it the current parser.
	 */
	private void handleAddNewParser() {
		JFileChooser chooser = new JFileChooser();
		SimpleFileChooserFilter filter = new SimpleFileChooserFilter();
		filter.addExtension("xml");
		filter.addExtension("class");
		filter.setDescription("(xml & class) CDR Parsers");
		chooser.setFileFilter(filter);
		int returnVal = chooser.showOpenDialog(BaseFrame.getFrame());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getAbsolutePath();
			String targetDir = "/home/cdradmin/tmp/parsers";
			// The test looks for ".class" anywhere in the absolute path, so a matching directory
			// name also routes the file to the class parser directory.
			if( fileName.contains(".class")) {
				targetDir = "/home/cdradmin/tmp/parsers/org/brinelio/javaparsers";
			}
			try {
				TRScpConnection scpConnection;
				scpConnection = new TRScpConnection(trProfile.getAddress(), "cdradmin" );
				// An unauthorized connection is treated as an IOException, so it reaches the same
				// error dialog as a failed upload and leaves the settings unchanged.
				if( scpConnection.isAuthorized() == false ) {
					throw new IOException("Not authorized for this server" );
				}
				scpConnection.putLocalFile(fileName, targetDir, "0644" );
				scpConnection.close();
				// Appends the new name at the end, for example [a.xml] plus b.class gives [a.xml,
				// b.class], with b.class as the current parser. An existing entry with the same
				// name is not checked for, so it appears twice.
				String[] parsers = new String[oldCDRSettings.getParserNames().length+1];
				for(int i=0;i<oldCDRSettings.getParserNames().length;i++ ) {
					parsers[i] = oldCDRSettings.getParserNames()[i];
				}
				parsers[parsers.length-1] = chooser.getSelectedFile().getName();
				oldCDRSettings.setParserNames(parsers);
				oldCDRSettings.setParserName(chooser.getSelectedFile().getName());

				// Errors from pushing the settings are only printed. Both panels still reload from
				// the locally edited oldCDRSettings, so the view can show a parser the server has
				// not recorded.
				try {
					Connection con = ConnectionManager.getConnection(trProfile);
					SMDRCollectorSettings cdrSettings = new SMDRCollectorSettings(oldCDRSettings);
					con.getConfigurationService().setSMDRCollectorSettings(con.getSecurityKey(), cdrSettings );
				} catch (ConnectionException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (InvalidSettingsException e) {
					e.printStackTrace();
				}

				this.collectorPanel.loadSettings(oldCDRSettings, oldInetSettings );
				this.parserPanel.loadSettings(oldCDRSettings);
				
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(BaseFrame.getFrame(), 
						StringUtils.printf(Messages.getString("PBXView.CannotInstallParser"),
						fileName, e.getMessage()),
						Messages.getString("PBXView.ParserInstallFailed"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Removes the selected parser on the server first. The local list is edited only if that call
	 * succeeds, because any exception skips the remaining steps.
	 */
	private void handleRemoveParser() {
		String parser = this.parserPanel.getSelectedParser();
		if( parser != null ) {
			try {
				Connection con = ConnectionManager.getConnection(trProfile);
				con.getSystemService().removeSmdrParser(con.getSecurityKey(), parser );
				
				// remove from the list (handle the current parser name, too)
				String[] parserList = new String[oldCDRSettings.getParserNames().length];
				int count = 0;
				for(int i=0;i<oldCDRSettings.getParserNames().length;i++ ) {
					if( parser.compareTo(oldCDRSettings.getParserNames()[i]) != 0 ) {
						parserList[count++] = oldCDRSettings.getParserNames()[i];
					}
				}
				parserList = Arrays.copyOf(parserList, count);
				oldCDRSettings.setParserNames(parserList);
				// If the removed parser was the current one, the first remaining parser takes its
				// place, or null when none remain. With [b] left, b becomes current.
				if( oldCDRSettings.getParserName() != null ) {
					if( parser.compareTo(oldCDRSettings.getParserName()) == 0 ) {
						if( parserList.length == 0 ) {
							oldCDRSettings.setParserName(null);
						} else {
							oldCDRSettings.setParserName(parserList[0]);
						}
					}
				}
				SMDRCollectorSettings cdrSettings = new SMDRCollectorSettings(oldCDRSettings);
				con.getConfigurationService().setSMDRCollectorSettings(con.getSecurityKey(), cdrSettings );
	
				this.collectorPanel.loadSettings(oldCDRSettings, oldInetSettings );
				this.parserPanel.loadSettings(oldCDRSettings);
				
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (InvalidSettingsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the captured strings to a temporary file with an empty description, then mails that
	 * file as an attachment.
	 */
	private void handleEmailStrings() {
		// write to a temp file ... 
		String fileName = FileMgr.getFullTempPath("cdr.txt");
		writeStringsToFile(fileName, "");
		TRMailer.getInstance().mailFiles("cdr-samples@vendor.example", "Example CDRs", Messages.getString( "CallInfoDlg.CallInformation"), new String[] { fileName } );
	}

	/**
	 * Asks for call information, then a target file. Cancelling either dialog writes nothing.
	 */
	private void handleSaveStrings() {
		CallInfoDlg dlg = new CallInfoDlg(BaseFrame.getFrame());
		dlg.setVisible(true);
		if (dlg.isOK()) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.resetChoosableFileFilters();
			fileChooser.setFileFilter(new SaveAsFileChooserFilter(".txt", Messages.getString( "PBXView.SaveAsFilter")));
			
			int returnVal = fileChooser.showSaveDialog(BaseFrame.getFrame());
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				
				// Deal with selected file filter extension
				SaveAsFileChooserFilter filter = (SaveAsFileChooserFilter)fileChooser.getFileFilter();
				file = filter.getFileWithExtension(file);
				writeStringsToFile(file.getAbsolutePath(), dlg.getCallInfo());

			} // Else user cancelled
		}
	}

	/**
	 * Writes a fixed header, the given description, then the collector panel's live strings. An
	 * IOException shows an error dialog naming the file.
	 */
	private void writeStringsToFile(String fileName, String description) {
		try {
			BufferedWriter out;
			out = new BufferedWriter(new FileWriter(fileName));
			out.write("CDR Information\n\n");
			out.write(description);
			out.write("\n");
			out.write("\nCaptured CDRs\n");
			out.write(this.collectorPanel.getLiveStrings());
			out.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(BaseFrame.getFrame(), 
				StringUtils.printf(Messages.getString("PBXView.CannotSaveStrings"),
						   fileName, e.getMessage()),
						   Messages.getString("PBXView.SaveFailed"),
						   JOptionPane.ERROR_MESSAGE);
			}
			
	}

	/**
	 * Replaces the collector panel's live strings with everything the server has collected. Errors
	 * are only printed.
	 */
	private void handleRequestCollected() {
		try {
			Connection con = ConnectionManager.getConnection(trProfile);
			String[] strings = con.getSmdrService().getCollected( con.getSecurityKey() );
			this.collectorPanel.setLiveStrings(strings);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}
	
	public void enableView( boolean enable ) {
		tabs.setEnabled(enable);
		this.collectorPanel.setEnabled(enable);
		this.parserPanel.setEnabled(enable);
	}

	/**
	 * Builds a copy of the baseline, lets both panels write their values into it, then sends it.
	 * The baseline changes only on success. InvalidSettingsException returns APPLY_FAILED, and the
	 * declared exceptions propagate to the caller.
	 */
	int handleApply( Connection con, String[] lines ) throws SecurityException, RemoteException, ConnectionException {
		SMDRCollectorSettings cdrSettings = new SMDRCollectorSettings(oldCDRSettings);
		this.collectorPanel.updateSettings(cdrSettings);
		this.parserPanel.updateSettings(cdrSettings);
		try {
			con.getConfigurationService().setSMDRCollectorSettings(con.getSecurityKey(), cdrSettings );
		} catch (InvalidSettingsException e) {
			return APPLY_FAILED;
		}
		oldCDRSettings = cdrSettings;
		return APPLY_SUCCESS;
	}

	/**
	 * Reloads the panels from the stored baseline and then applies them to the server again.
	 * Without a profile, only the panels are reset.
	 */
	public void handleRestore() {
		if( oldCDRSettings != null ) {
			this.setConfig( oldCDRSettings, oldInetSettings, trProfile );
		}
		try {
			if( trProfile !=  null ) {
				Connection con = ConnectionManager.getConnection( trProfile );
				handleApply(con, null);
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the profile and both settings objects before loading the panels, because the button
	 * handlers read these fields.
	 */
	public void setConfig(SMDRCollectorSettings cdrSettings, InetSettings is,
			TRProfile lastSelectedProfile) {
		trProfile = lastSelectedProfile;
		oldCDRSettings = cdrSettings;
		oldInetSettings = is;
		this.collectorPanel.loadSettings(cdrSettings, is );
		this.parserPanel.loadSettings(cdrSettings);
		allowUpdate( true );
	}
}
