/*
 * Builds and runs the main remote-manager window. The constructor shows a splash image and creates
 * the application control, then lays out a menu bar, a toolbar and the control's application
 * panel, and can open a given file in the playback tab. Menu items and toolbar buttons forward to
 * the mnu..._actionPerformed handlers, which mostly delegate to the application control; save-as,
 * print and print preview instead read the table held by the search controller. The current user's
 * admin flag decides which user-management entries appear. Closing the window is routed to the
 * same logoff path as Exit.
 */
package com.talnetix.app.remoteui;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.TalnetixButton;
import com.talnetix.app.remoteui.common.ClockPane;
import com.talnetix.app.remoteui.common.dlg.AddTRDlg;
import com.talnetix.app.remoteui.common.dlg.PickLanguageDlg;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.print.PrintPreview;
import com.talnetix.app.remoteui.print.TablePrinter;
import com.talnetix.app.remoteui.search.SearchController;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.SaveAsFileChooserFilter;
import com.talnetix.tech.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

public class TRLanFrame extends JFrame {
	/**
	 * Created in the constructor before any panel is built. The menu, the toolbar and every
	 * handler read the current user and state through it, so it must exist before initialisePanels
	 * runs.
	 */
	private TRLanApplicationControl applicationControl;

	/**
	 * Holds the printer from the most recent Print command; each Print replaces it with a new one.
	 */
	private TablePrinter tablePrinter;
	/**
	 * Alias of this window, used as the dialog owner inside anonymous listeners and the preview
	 * thread, where a bare this would mean the inner object.
	 */
	private JFrame frame;

	/**
	 * A non-null initialFile switches to the playback tab and hands the file to the search controller
	 * once the panels exist; null opens the default tab.
	 */
	public TRLanFrame(String initialFile) {
		// Enables the functionality to allow the frame to process events
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// The splash stays up only while the control initialises and the panels are built, then it
		// is hidden and disposed.
		SplashWindow splashScreen = new SplashWindow(ImageLoader.getIcon("TRVRCopyrightLogo-300x200.png"), this);

		// Setup the control and initialise
		applicationControl = new TRLanApplicationControl(this);
		applicationControl.initialiseControl();

		// Assigned before initialisePanels and never reassigned, so the language button and print
		// preview always see this window.
		frame = this;
		initialisePanels();
		splashScreen.setVisible(false);
		splashScreen.dispose();
		
		// Lays out the finished content once, before the constructor selects a tab or passes the
		// initial file on.
		this.validate();

		// Initial file to load
		if (initialFile != null) {
			// The playback tab is there only if the user may play; this runs after
			// initialisePanels has placed the application panel.
			int playbackTab = applicationView.getTabs().indexOfComponent(applicationView.getPlaybackPanel());
			// indexOfComponent returns -1 when the playback panel is not among the tabs. In that
			// case the tab is left alone, but the file is still handed to the search controller.
			if (playbackTab >= 0)
				applicationView.getTabs().setSelectedIndex(playbackTab);
			// The file is passed on only after the panels exist, so the search controller already
			// has its views to show it in.
			SearchController.getInstance().setSearchResult(initialFile);
		}
	}

	/**
	 * Stays null until initialisePanels takes it from the control; the constructor relies on it
	 * right after that call.
	 */
	private TRLanApplicationPanel applicationView = null;

	/**
	 * Rebuilds the menu bar, toolbar and content pane from the control's panel, rereading every
	 * label through Messages and the admin flag on each call.
	 */
	public void initialisePanels() {

		applicationView = applicationControl.getApplicationPanel();

		JMenuBar applicationMenu = createMenu();
		JToolBar applicationToolbar = createToolbar();

		setSize(new Dimension(800, 640));
		setTitle(Messages.getString("TRLanFrame.Total_Recall_Remote_Manager_2"));
		setJMenuBar(applicationMenu);

		JPanel contentPane = (JPanel) this.getContentPane();
		// Clearing first lets a repeat call replace the toolbar and panel instead of adding a
		// second copy of each to the pane.
		contentPane.removeAll();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(applicationToolbar, BorderLayout.NORTH);
		contentPane.add(applicationView, BorderLayout.CENTER);
		contentPane.validate();
	}

	/**
	 * Builds a fresh menu bar, with each item wired to its handler through an anonymous listener
	 * that calls back into this frame.
	 */
	private JMenuBar createMenu() {
		JMenuBar mnuBar = new JMenuBar();

		JMenu grpFile = new JMenu();
		JMenu grpHelp = new JMenu();
		JMenu grpView = new JMenu();
		JMenuItem mnuUsers = new JMenuItem();
		JMenuItem mnuUserPreferences = new JMenuItem();
		JMenuItem mnuSaveAs = new JMenuItem();
		JMenuItem mnuPrintPreview = new JMenuItem();
		JMenuItem mnuPrint = new JMenuItem();
		JMenuItem mnuAdvanced = new JMenuItem();
		JMenuItem mnuExit = new JMenuItem();
		JMenuItem mnuViewWebFAQ = new JMenuItem();
		JMenuItem mnuViewWebsite = new JMenuItem();
		JMenuItem mnuHelpAbout = new JMenuItem();

		grpFile.setText(Messages.getString("TRLanFrame.File_4"));
		mnuUsers.setText(Messages.getString("TRLanFrame.Users"));
		mnuUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuUsers_actionPerformed(e);
			}
		});

		mnuUserPreferences.setText(Messages.getString("TRLanFrame.User_Preferences..._5"));
		mnuUserPreferences.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuUserPreferences_actionPerformed(e);
			}
		});

		mnuSaveAs.setText(Messages.getString("TRLanFrame.Save_Call_List_As..._6"));
		mnuSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuSaveAs_actionPerformed(e);
			}
		});

		mnuPrintPreview.setText(Messages.getString("TRLanFrame.Print_Priview..._7"));
		mnuPrintPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuPrintPreview_actionPerformed(e);
			}
		});

		mnuPrint.setText(Messages.getString("TRLanFrame.Print..._8"));
		mnuPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuPrint_actionPerformed(e);
			}
		});

		mnuAdvanced.setText(Messages.getString("TRLanFrame.Advanced"));
		mnuAdvanced.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuAdvanced_actionPerformed(e);
			}
		});

		mnuExit.setText(Messages.getString("TRLanFrame.Exit_9"));
		mnuExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuExit_actionPerformed(e);
			}
		});

		grpView.setText(Messages.getString("TRLanFrame.View_10"));
		String[] languages = LanguageBundle.getInstance().getSupportedLanguages();
		// One item is made per supported language. Its action command carries the language name,
		// which mnuViewLanguage_actionPerformed reads back from the event source.
		for (int i = 0; i < languages.length; i++) {
			JMenuItem mnuLanguageItem = new JMenuItem();
			mnuLanguageItem.setText(languages[i]);
			mnuLanguageItem.setActionCommand(languages[i]);
			mnuLanguageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TRLanFrame.this.mnuViewLanguage_actionPerformed(e);
				}
			});

			grpView.add(mnuLanguageItem);
		}

		grpHelp.setText(Messages.getString("TRLanFrame.Help_11"));
		mnuHelpAbout.setText(Messages.getString("TRLanFrame.About_12"));
		mnuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuHelpAbout_actionPerformed(e);
			}
		});

		mnuViewWebFAQ.setText(Messages.getString("TRLanFrame.ViewWebFAQ"));
		mnuViewWebFAQ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuWebFAQ_actionPerformed(e);
			}
		});

		mnuViewWebsite.setText(Messages.getString("TRLanFrame.ViewWebsite"));
		mnuViewWebsite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuWebsite_actionPerformed(e);
			}
		});

		// Add menu items
		if (applicationControl.getState().getCurrentUser().isAdminUser())
			grpFile.add(mnuUsers);
		// Preferences, save, print, advanced and exit items are added for every user; only the
		// Users item above depends on the admin flag.
		grpFile.add(mnuUserPreferences);
		grpFile.addSeparator();

		grpFile.add(mnuSaveAs);
		grpFile.addSeparator();

		grpFile.add(mnuPrintPreview);
		grpFile.add(mnuPrint);
		grpFile.addSeparator();
		grpFile.add(mnuAdvanced);
		grpFile.addSeparator();
		grpFile.add(mnuExit);
		grpHelp.add(mnuViewWebFAQ);
		grpHelp.add(mnuViewWebsite);
		grpHelp.addSeparator();
		grpHelp.add(mnuHelpAbout);
		mnuBar.add(grpFile);
		mnuBar.add(grpHelp);

		return mnuBar;
	}

	/**
	 * Builds the icon toolbar. The tooltips are formatted with the current user's name, and the
	 * add and users buttons are shown only to admins.
	 */
	private JToolBar createToolbar() {
		TalnetixButton btnLogoff = new TalnetixButton(ImageLoader.getIcon("door.gif"));
		// StringUtils.printf fills the %s in the message with the user name, for example a user
		// named ops gets their name shown in the tooltip text.
		btnLogoff.setToolTipText(StringUtils.printf(Messages.getString("TRLanFrame.Log_off_%s_14"),
				applicationControl.getState().getCurrentUser().getUserName()));
		btnLogoff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuExit_actionPerformed(e);
			}
		});

		TalnetixButton btnPreferences = new TalnetixButton(ImageLoader.getIcon("user.gif"));
		btnPreferences.setToolTipText(StringUtils.printf(Messages.getString("TRLanFrame.User_Preferences_for_%s_16"),
				applicationControl.getState().getCurrentUser().getUserName()));
		btnPreferences.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuUserPreferences_actionPerformed(e);
			}
		});

		TalnetixButton btnUsers = new TalnetixButton(ImageLoader.getIcon("users.gif"));
		btnUsers.setToolTipText(Messages.getString("ConfigureUsersDlg.Add,_Modify_or_Remove_Users_8"));
		btnUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuUsers_actionPerformed(e);
			}
		});

		TalnetixButton btnAddTR = new TalnetixButton(ImageLoader.getIcon("addtr.gif"));
		btnAddTR.setToolTipText(Messages.getString("TRLanFrame.Add_new_TR_18"));
		btnAddTR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuAddTR_actionPerformed(e);
			}
		});

		TalnetixButton btnRemoveTR = new TalnetixButton(ImageLoader.getIcon("removetr.gif"));
		btnRemoveTR.setToolTipText(Messages.getString("TRLanFrame.Remove_TR_20"));
		btnRemoveTR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuRemoveTR_actionPerformed(e);
			}
		});

		TalnetixButton btnRefreshViews = new TalnetixButton(ImageLoader.getIcon("refresh.gif"));
		btnRefreshViews.setToolTipText(Messages.getString("TRLanFrame.Refresh_Views_22"));
		btnRefreshViews.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TRLanFrame.this.mnuRefreshViews_actionPerformed(e);
			}
		});

		TalnetixButton btnLanguage = new TalnetixButton(ImageLoader.getIcon("regional.gif"));
		btnLanguage.setToolTipText(Messages.getString("TRLanFrame.Set_Language"));
		btnLanguage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker dialog is owned by this window through the frame alias, because this
				// inside the listener is the listener itself.
				PickLanguageDlg dlg = new PickLanguageDlg(frame);
				dlg.setVisible(true);
				// The language changes only when the dialog reports OK; cancelling leaves the
				// current language in place.
				if (dlg.okPressed()) {
					applicationControl.updateLanguage(dlg.getSelectedLanguage());
				}
			}
		});

		JToolBar toolbar = new JToolBar();
		toolbar.add(btnPreferences);
		if (applicationControl.getState().getCurrentUser().isAdminUser()) {
			toolbar.add(btnAddTR);
			toolbar.add(btnUsers);
		}
		toolbar.add(btnRefreshViews);
		toolbar.add(btnLanguage);

		// Wrapping the clock in a right-aligned flow panel pushes it to the far end of the
		// toolbar.
		JPanel clockPanel = new JPanel();
		clockPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		clockPanel.add(new ClockPane());
		toolbar.add(clockPanel);

		return toolbar;
	}

	private JLabel createStatusBar() {
		JLabel status = new JLabel();
		status.setBorder(BorderFactory.createLoweredBevelBorder());
		status.setBackground(Color.lightGray);
		status.setText("");

		return status;
	}

	public void mnuMusic_actionPerformed(ActionEvent e) {

	}

	/**
	 * Exports the search controller's table as delimited text. The chosen filter decides the
	 * extension, and the resulting name decides the encoding and delimiter.
	 */
	public void mnuSaveAs_actionPerformed(ActionEvent e) {
		JFileChooser fileChooser = new JFileChooser();

		// With the accept-all filter disabled, the only selectable filters are the two added
		// below, so the cast after the dialog always meets a SaveAsFileChooserFilter.
		fileChooser.setAcceptAllFileFilterUsed(false);

		fileChooser.resetChoosableFileFilters();
		// Add a custom file filter and disable the default
		// (Accept All) file filter.
		fileChooser.addChoosableFileFilter(new SaveAsFileChooserFilter(".csv", Messages
				.getString("TRLanFrame..csv_(Comma_Separated_File)_2")));
		fileChooser.addChoosableFileFilter(new SaveAsFileChooserFilter(".txt", Messages
				.getString("TRLanFrame.UnicodeText")));

		int returnVal = fileChooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			SaveAsFileChooserFilter filter = (SaveAsFileChooserFilter) fileChooser.getFileFilter();
			// Gives the filter a chance to adjust the chosen file to carry the filter's extension
			// before the format is picked from the name.
			file = filter.getFileWithExtension(file);

			try {
				BufferedWriter writer = null;
				char delimiter;

				// The test matches .txt anywhere in the name, not only at its end. For example,
				// calls.txt.csv takes this branch and is written as tab-separated UTF-16LE.
				if (file.getName().indexOf(".txt") >= 0) {
					Charset chrSet = Charset.forName("UTF-16LE");
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), chrSet));

					// Set tab delimiter
					delimiter = '\t';

					// Write BOM
					writer.write(65279);

				} else {
					// The other branch writes comma-separated US-ASCII with no byte order mark.
					Charset chrSet = Charset.forName("US-ASCII");
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), chrSet));

					// Set default delimiter
					delimiter = ',';
				}

				// Write headers				
				JTable table = SearchController.getInstance().getTable();

				// The header row is the column names, joined by the delimiter with none after the
				// last column.
				for (int i = 0; i < table.getColumnCount(); i++) {
					writer.write(table.getColumnName(i));
					if (i != table.getColumnCount() - 1) {
						writer.write(delimiter);
					}
				}
				writer.newLine();

				for (int row = 0; row < table.getRowCount(); row++) {
					for (int column = 0; column < table.getColumnCount(); column++) {
						// Each cell is read as a String. A null cell writes nothing but still gets
						// its delimiter, so a three-column row with an empty middle cell comes out
						// as a,,c.
						String s = ((String) table.getValueAt(row, column));

						if (s != null) {
							writer.write(s);
						}
						// Keep the columns aligned even for empty cells
						if (column != table.getColumnCount() - 1) {
							writer.write(delimiter);
						}
					}
					writer.newLine();
				}
				// The file is closed only after the last row; an exception in the write loop skips
				// straight to the message below.
				writer.close();
			} catch (IOException ex) {
				// Any IOException, including failing to open the file, is shown to the user with
				// its message and the export simply ends.
				JOptionPane.showMessageDialog(this, StringUtils.printf(Messages
						.getString("TRLanFrame.Cannot_save_to_this_file,_%s_23"), ex.getMessage()), Messages
						.getString("TRLanFrame.Save_Failed"), JOptionPane.ERROR_MESSAGE);
			}

		}
	}

	/**
	 * Builds a page-width printable from the search table and shows it in a preview window on a
	 * separate thread.
	 */
	protected void mnuPrintPreview_actionPerformed(ActionEvent e) {
		JTable table = SearchController.getInstance().getTable();
		// FIT_WIDTH scales the table down to the page width. The footer format numbers pages from
		// its {0}, so the first page reads Page - 1.
		final Printable printable = table.getPrintable(JTable.PrintMode.FIT_WIDTH, new MessageFormat(
				Messages.getString("TRLanFrame.Total_Recall_Call_Report_25")), new MessageFormat("Page - {0}"));

		// The wait cursor stays on while the PrintPreview constructor runs on this thread, then
		// the default cursor is restored.
		Thread runner = new Thread() {
			public void run() {
				TRLanFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				new PrintPreview(frame, printable, Messages.getString("TRLanFrame.Total_Recall_Call_Report_25"));
				TRLanFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		};
		runner.start();
	}

	/**
	 * Prints the current search table under the report title through a new TablePrinter.
	 */
	public void mnuPrint_actionPerformed(ActionEvent e) {

		tablePrinter = new TablePrinter(SearchController.getInstance().getTable(), Messages
				.getString("TRLanFrame.Total_Recall_Call_Report_25"));
		tablePrinter.printData();

	}

	public void mnuUserPreferences_actionPerformed(ActionEvent e) {
		applicationControl.configUserPreferences();
	}

	public void mnuUsers_actionPerformed(ActionEvent e) {
		applicationControl.configUsers();
	}

	/**
	 * Adds a TR profile from the add dialog to the current user and passes the changed profile to
	 * the control.
	 */
	public void mnuAddTR_actionPerformed(ActionEvent e) {
		AddTRDlg dlg = new AddTRDlg(applicationControl.getRootFrame(), false);
		dlg.show();
		// okPressed is read only after show returns, and a cancelled dialog changes nothing.
		if (dlg.okPressed()) {
			UserProfile userProfile = applicationControl.getState().getCurrentUser();
			TRProfile profile = dlg.getTRProfile();
			// A null profile from the dialog is ignored, so the user's profile and preferences
			// stay untouched.
			if (profile != null) {
				userProfile.addTRProfile(dlg.getTRProfile());
				applicationControl.updateUserPreferences(userProfile);
			}
		}
	}

	public void mnuRemoveTR_actionPerformed(ActionEvent e) {

	}

	/**
	 * Sends the current user's profile, unchanged, through updateUserPreferences, so the views are
	 * refreshed without any setting changing.
	 */
	public void mnuRefreshViews_actionPerformed(ActionEvent e) {
		UserProfile userProfile = applicationControl.getState().getCurrentUser();
		applicationControl.updateUserPreferences(userProfile);
	}

	/**
	 * Log-off is the only exit path here; the toolbar door button and window closing both call
	 * this handler.
	 */
	public void mnuExit_actionPerformed(ActionEvent e) {
		applicationControl.logoff();
	}

	public void mnuAdvanced_actionPerformed(ActionEvent e) {
		applicationControl.updateAdvanced();
	}

	/**
	 * The language name comes from the action command set on each View item, not from its visible
	 * text.
	 */
	public void mnuViewLanguage_actionPerformed(ActionEvent e) {
		JMenuItem item = (JMenuItem) e.getSource();
		applicationControl.updateLanguage(item.getActionCommand());
	}

	/**
	 * Opens the about box as a modal dialog centred over this frame.
	 */
	public void mnuHelpAbout_actionPerformed(ActionEvent e) {
		TRLanFrame_AboutBox dlg = new TRLanFrame_AboutBox(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = getSize();
		Point loc = getLocation();
		// Centres the dialog on the frame. For an 800x640 frame at (100,50) and a 400x300 dialog,
		// x = (800-400)/2+100 = 300 and y = (640-300)/2+50 = 220.
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.setVisible(true);
	}

	/**
	 * Returns true once the desktop browser is asked to open the URL. When no default browser is
	 * found, it shows an error and returns false; a malformed URL is thrown to the caller.
	 */
	private boolean launchInBrowser(String url) throws MalformedURLException {
		try {
			Desktop.browse(new URL(url));
			return true;
		} catch (DesktopException ex) {
			// We couldn't find the default web browser
			JOptionPane.showMessageDialog(this, Messages.getString("TRLanFrame.NoDefaultBrowserFound"), Messages
					.getString("TRLanFrame.CannotDisplayManual"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * The fallback to the site root runs only when the first URL is malformed. A missing browser
	 * returns false, the result is ignored here, and nothing more is tried.
	 */
	public void mnuWebFAQ_actionPerformed(ActionEvent e) {
		try {
			launchInBrowser("http://www.vendor.example/forum/");
		} catch (MalformedURLException ex) {
			// should never happen
			try {
				launchInBrowser("http://www.vendor.example/");
			} catch (MalformedURLException e1) {
				// should never happen
			}
		}
	}

	public void mnuWebsite_actionPerformed(ActionEvent e) {
		try {
			launchInBrowser("http://www.vendor.example/");
		} catch (MalformedURLException ex) {
			// should never happen
		}
	}

	/**
	 * Starts the remote manager. The optional argument is a recording file to open in the
	 * playback tab.
	 */
	public static void main(String[] args) {
		// Disable proxy settings
		ProxySelector.setDefault(null);
		// Any Throwable during start-up, from logging setup to showing the frame, prints its stack
		// trace and ends the process with status 1.
		try {
			// The log4j file name is relative, so it is resolved against the working directory the
			// program is started from.
			PropertyConfigurator.configure("log.properties");
			// The look and feel is set before the frame is built, so every component created in
			// the constructor picks it up.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true);

			// Only the first argument is used; with no arguments the frame opens without an
			// initial file.
			TRLanFrame frame = new TRLanFrame(args.length > 0 ? args[0] : null);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Override the processWindowEvent so we can intercept the close call.
	 */
	protected void processWindowEvent(WindowEvent e) {
		// Window events reach this method because the constructor enabled WINDOW_EVENT_MASK.
		// Closing is redirected to logoff and never reaches the superclass, so the frame's own
		// close handling does not run for it.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			mnuExit_actionPerformed(null);
		} else {
			super.processWindowEvent(e);
		}
	}

}
