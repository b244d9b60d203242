/*
 * Builds and drives the main client window: a banner, then a login panel, notes panel, record
 * button, configure button and status line stacked in one column. Button and menu events go
 * through small handlers that update the shared RODModel instance, the tray icon and the record
 * menu item text, and pass the action to a TRController created with this frame. The window starts
 * with everything except configure disabled. It opens the configure dialog at once when the model
 * found no saved settings. A language change discards and rebuilds all panels, then restores agent
 * history and selection from the model.
 */
package com.talnetix.app.rodclient;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.tech.util.SetupEnv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public class RODFrame extends JFrame
{
	private static final long serialVersionUID = -3598663814736447242L;

	private JLabel 			logoLbl;
	private LoginPanel      loginPanel;
	private NotesPanel		notesPanel;
    private RecordingButton	recordingButton;
    private JButton			configureButton;
	private JLabel       	statusLbl;
    private Color			DarkGreen 		= new Color(0,150,0);
	private TRController	controller;
	private JMenuItem		recordMenuItem;
	private RODTray			tray;

	public RODFrame(JMenuItem recordMenuItem, RODTray tray)
	{
		this.tray = tray;
		this.recordMenuItem = recordMenuItem;	
		// The language is set before the panels are built because setFrameSize reads it to pick
		// the window width. English is used when install_language is absent.
		String language = SetupEnv.getInstance().getProperty("install_language", LanguageBundle.ENGLISH);
		LanguageBundle.getInstance().setLanguage(language);
		initPanels();
		
		setLocationRelativeTo(null);
		// Until setup is done, only the configure button is usable; see setDisable.
		setDisable(true);
		tray.disableRecordItem(true);
		controller = new TRController(this);
		// usingDefaults is true when no saved model file could be read, so the user is asked for
		// server settings first.
		if(RODModel.getInstance().isUsingDefaults())
			handleConfigureButton();

		// The handler reads the recordingButton field at click time, so after a language change
		// rebuilds the panels it clicks the new button.
		recordMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRecordMenuItemChanged();
			}
		});
	}

	public void initPanels()
	{
		setTitle(Messages.getString("RODFrame.TRRod"));

		// Logo Panel
		ImageIcon logoIcon 		= new ImageIcon(RODTray.class.getResource("images/RoDBanner-250x80.png"));  //$NON-NLS-1$
		logoLbl 				= new JLabel(logoIcon);         		  	      
        JPanel banerPanel 		= new JPanel();
        banerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        banerPanel.add(logoLbl); 	
        
		// Login Panel
		loginPanel = new LoginPanel(this);
		loginPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getSource()==loginPanel.getLoginButton())
					handleLogin();
				else if(e.getSource()==loginPanel.getLogoutButton())
					handleLogout();
				else if(e.getSource()==loginPanel.getRefreshButton())
				{
					// Refresh does nothing until server settings have been loaded or confirmed in
					// the configure dialog.
					if(RODModel.getInstance().isUsingDefaults())
						return;
					TRController.getInstance().loadAgentHistoryAndLogout(
						RODModel.getInstance().getIpAddress(), RODModel.getInstance().getPortBase());
				}
			}
		});
		
		// Notes Panel
		notesPanel = new NotesPanel(this);
		notesPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the add button needs the frame; clearing is handled inside NotesPanel.
				if (e.getSource()==notesPanel.getAddNoteButton())
					handleAddNoteButton();
			}
		});


		// Recording Button
		this.recordingButton = new RecordingButton(Messages.getString("RODFrame.RecordOnDemand")); //$NON-NLS-1$
		// The manual handler toggles the model and informs the controller. The programmatic
		// handler below only copies the button's selected state to the tray icon and menu item.
		recordingButton.addManualClickOnlyActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRecordButton();
			}
		});
		
		recordingButton.addProgrammaticClickOnlyActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleProgrammaticRecordButton();
			}
		});
		
		// Configure Button
		this.configureButton = new JButton(Messages.getString("RODFrame.Configure")); //$NON-NLS-1$
		configureButton.setToolTipText(Messages.getString("RODFrame.SetTheChannel")); //$NON-NLS-1$
		configureButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				handleConfigureButton();
			}
		});

		// Status Bar
		statusLbl = new JLabel(Messages.getString("RODFrame.PleaseLogin")); //$NON-NLS-1$
        statusLbl.setForeground(DarkGreen);
		JPanel statusPanel = new JPanel();
		statusPanel.setMaximumSize(new Dimension(290, 25));
		statusPanel.add(statusLbl);
		statusPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		//  Main Frame
		getContentPane().setLayout(new BorderLayout());
		JPanel appPanel = new JPanel();
		appPanel.setLayout(new SpringLayout());
		appPanel.add(loginPanel);
		appPanel.add(notesPanel);
		appPanel.add(recordingButton);
		appPanel.add(configureButton);
		// The blank label is a spacer row between the configure button and the status bar, giving
		// the six grid rows used below.
		appPanel.add(new JLabel(" "));
		appPanel.add(statusPanel);
		appPanel.setBorder(BorderFactory.createEmptyBorder(0,6,10,0));
		SpringUtilities.makeCompactGrid(appPanel,6,1,8,10,25,3);
		getContentPane().add(banerPanel, BorderLayout.NORTH);
		getContentPane().add(appPanel, BorderLayout.CENTER);
		// pack lays out the children at their preferred sizes, then setFrameSize replaces the
		// frame size with fixed per-language values.
		pack();
		setFrameSize();
		setResizable(false);		
		// Closing hides the window instead of ending the program or disposing the frame.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	private void setFrameSize()
	{
		int sizeOffset = 0;
		// Width is 270 plus a language offset, and height is always 455. Arabic or Spanish give
		// 310 and Japanese gives 290. The Japanese check runs last, so it wins if both apply.
		if (LanguageBundle.getInstance().isArabicGregorian() ||
			LanguageBundle.getInstance().isArabicIslamic()   ||
			LanguageBundle.getInstance().isSpanish())
			sizeOffset = 40;
		
		if(LanguageBundle.getInstance().isJapanese())
			sizeOffset = 20;
		
		setSize(270 + sizeOffset, 455);
	}

	void setDisable(boolean disable)
	{
		// The configure button is always in the opposite state to the login panel, notes panel and
		// record button.
		if (disable)
		{
			loginPanel.setEnabled(false);
			notesPanel.setEnabled(false);
			recordingButton.setEnabled(false);
			configureButton.setEnabled(true);
		}
		else
		{
			loginPanel.setEnabled(true);
			notesPanel.setEnabled(true);
			recordingButton.setEnabled(true);
			configureButton.setEnabled(false);
		}
	}

	RODTray getTray()
	{
		return tray;
	}

	RecordingButton getRecordingButton()
	{
		return recordingButton;
	}

	JButton getAddNoteButton()
	{
		return notesPanel.getAddNoteButton();
	}

	JLabel getStatusLabel()
	{
		return statusLbl;
	}

	JTextArea getNotesTextArea()
	{
		return notesPanel.getNoteTxtArea();
	}

	LoginPanel getLoginPanel()
	{
		return loginPanel;
	}

	JMenuItem getRecordMenuItem()
	{
		return recordMenuItem;
	}

	void handleLanguageChange()
	{
		// Every child is removed, and initPanels creates new components with fresh listeners.
		// Objects returned earlier by the getters then belong to components that are no longer
		// shown.
		getContentPane().removeAll();
		setFrameSize();
		initPanels();
		// The rebuilt login panel starts empty, so the agent list and the last selection are
		// copied back from the model.
		getLoginPanel().setAgentHistory(RODModel.getInstance().getAgentHistory());
		getLoginPanel().setSelectedAgent(RODModel.getInstance().getLastAgentLoggedIn());
	}

	private void handleLogin()
	{
		RODModel.getInstance().setCurrentAgentSettings(
			loginPanel.getSelectedAgentSettings());

		// The stored last agent name is replaced only when an agent is selected; otherwise the
		// previous one is kept.
		if(loginPanel.getSelectedAgent()!=null)
			RODModel.getInstance().setLastAgentLoggedIn(loginPanel.getSelectedAgent());
	
		controller.frameLogin();
    }

	private void handleLogout()
	{
		controller.frameLogout();
    }

	private void handleProgrammaticRecordButton()
	{
		// This only copies the button's selected state to the tray icon and menu text; the model
		// and controller are not touched.
		if(recordingButton.isSelected())
		{	
			getTray().setConnectionIcon(true, true);
			recordMenuItem.setText(Messages.getString("TRController.DontRecordThisCall")); //$NON-NLS-1$
		}
		else
		{
			getTray().setConnectionIcon(true, false);
			recordMenuItem.setText(Messages.getString("TRController.RecordThisCall")); //$NON-NLS-1$
		}
	}
	
	private void handleRecordButton()
	{
		RODModeType mode = RODModel.getInstance().getRodMode();
		
		// In these modes clicks are ignored and the recording state stays unchanged.
		if(mode==RODModeType.DISALLOW||mode==RODModeType.ADD_NOTES_ONLY)
			return;
		
		RODModel.getInstance().toggleRecording();
		
		if(RODModel.getInstance().isRecording())
		{	
			getTray().setConnectionIcon(true, true);
			recordMenuItem.setText(Messages.getString("TRController.DontRecordThisCall")); //$NON-NLS-1$
		}
		
		else
		{
			getTray().setConnectionIcon(true, false);
			recordMenuItem.setText(Messages.getString("TRController.RecordThisCall")); //$NON-NLS-1$
		}
		
		// The controller is told last, after the model, tray icon and menu text already show the
		// new state.
		controller.setRecording(RODModel.getInstance().isRecording());
    }

	private void handleAddNoteButton()
	{
		// The whole text is sent as it is, including an empty string when nothing was typed.
		String note = getNotesTextArea().getText();
		controller.addNote(note);
    }

	private void handleConfigureButton()
	{
		ConfigureDlg dlg = new ConfigureDlg(this, true);
		dlg.setVisible(true);
		if(dlg.isOK()) // IP or Port may have been changed
		{
			// Clearing usingDefaults lets the refresh button work from now on.
			RODModel.getInstance().setUsingDefaults(false);
			controller.loadAgentHistory(RODModel.getInstance().getIpAddress(),
				RODModel.getInstance().getPortBase());
		}
	}

	private void handleRecordMenuItemChanged() 
	{
		// doClick sends the menu selection through the same button listeners that a click on the
		// button uses.
		recordingButton.doClick();
    }
}
