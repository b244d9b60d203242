package com.talnetix.app.supervisor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The <code>ChannelControlPanel</code> class implements a panel that
 * provides both record and monitoring control for the channel it
 * is constructed to represent. It is responsible for responding
 * directly to events from the buttons.
 * 
 * The layout is:
 * [Channel No.], [Record], [Monitor], [Note], extension description
 * 
 * It is part of the "View" in the Supervisor application Model-View-Controller design pattern.
 * 
 */
public class ChannelControlPanel extends JPanel implements ActionListener {

	private final static int btnIconMargin = 6;
	private final static String imagesDir = "images/";
	/**
	 * Icons are loaded from a path relative to the working directory and shared by every panel.
	 */
	private final static Icon imgicoRecordOn = 
		new ImageIcon(imagesDir + "RecordOn.jpg");
	private final static Icon imgicoRecordOff = 
		new ImageIcon(imagesDir + "RecordOff.jpg");
	private final static Icon imgicoMonitorOn = 
		new ImageIcon(imagesDir + "MonitorOn.jpg");
	private final static Icon imgicoMonitorOff = 
		new ImageIcon(imagesDir + "MonitorOff.jpg");
	private final static Icon imgicoNote=         
		new ImageIcon(imagesDir + "Note.jpg");

	private JLabel lblChannelId = null;
	private JButton btnRecord = null;
	private JButton btnMonitor = null;
	private JButton btnNote = null;
	private JTextField txtExtension = null;

	private ChannelControlController	channelControlController;
	private int channelId = 0;
	private String extension = "";

	private boolean monitoringOn = false;
	private boolean recordingOn = false;

	/**
	 * This method initializes the panel
	 */
	private void initialize() {

		// Channel id label
		lblChannelId = new JLabel(Integer.toString(channelId));
		lblChannelId.setPreferredSize(new Dimension(15, 10));

		// Record button
		btnRecord = new JButton();
		this.setBtnRecordOffIcon();
		btnRecord.addActionListener(this);

		// Monitor button
		btnMonitor = new JButton();
		// Monitor and note stay disabled until recording is switched on, since both act on a
		// current recording.
		btnMonitor.setEnabled(false);
		this.setBtnMonitorOffIcon();
		btnMonitor.addActionListener(this);

		// Note button
		btnNote = new JButton();
		btnNote.setEnabled(false);
		this.setIcoBtnNote();
		btnNote.addActionListener(this);

		// Channel extension Text Field
		txtExtension = new JTextField(extension, 15);
		txtExtension.setEditable(false);

		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setPreferredSize(new Dimension(340, 30));

		// Now add them to the panel in the correct order
		this.add(lblChannelId);
		this.add(btnRecord);
		this.add(btnMonitor);
		this.add(btnNote);
		this.add(txtExtension);

		this.validate();

	}

	/**
	 * This method sets the record button icon to RecordOn
	 */
	private void setBtnRecordOnIcon() {
		btnRecord.setIcon(imgicoRecordOn);
		// The preferred size is the icon plus a fixed margin, e.g. a 24x24 icon gives a 30x30
		// button.
		Dimension dim = new Dimension(imgicoRecordOn.getIconWidth() + btnIconMargin,
				imgicoRecordOn.getIconHeight() + btnIconMargin);
		btnRecord.setPreferredSize(dim);
	}
	/**
	 * This method sets the record button icon to RecordOff
	 */
	private void setBtnRecordOffIcon() {
		btnRecord.setIcon(imgicoRecordOff);
		Dimension dim = new Dimension(imgicoRecordOff.getIconWidth() + btnIconMargin,
				imgicoRecordOff.getIconHeight() + btnIconMargin);
		btnRecord.setPreferredSize(dim);
	}

	/**
	 * This method sets the monitor button icon to MonitorOn
	 */
	private void setBtnMonitorOnIcon() {
		btnMonitor.setIcon(imgicoMonitorOn);
		Dimension dim = new Dimension(imgicoMonitorOn.getIconWidth() + btnIconMargin,
				imgicoMonitorOn.getIconHeight() + btnIconMargin);
		btnMonitor.setPreferredSize(dim);
	}

	/**
	 * This method sets the monitor button icon to MonitorOff
	 */
	private void setBtnMonitorOffIcon() {
		btnMonitor.setIcon(imgicoMonitorOff);
		Dimension dim = new Dimension(imgicoMonitorOff.getIconWidth() + btnIconMargin,
				imgicoMonitorOff.getIconHeight() + btnIconMargin);
		btnMonitor.setPreferredSize(dim);
	}

	/**
	 * This method sets the note icon
	 */
	private void setIcoBtnNote() {
		btnNote.setIcon(imgicoNote);
		Dimension dim = new Dimension(imgicoNote.getIconWidth() + btnIconMargin,
				imgicoNote.getIconHeight() + btnIconMargin);
		btnNote.setPreferredSize(dim);
	}

	/**
	 * This method sets record off
	 */
	private void setBtnRecordOff() {
		// Turning recording off also resets the monitor icon, but it does not change monitoringOn,
		// which the controller tracks on its own.
		this.setBtnRecordOffIcon();
		// Can't have Monitor Note enabled if
		// recording is off!
		this.setBtnMonitorOffIcon();
		btnMonitor.setEnabled(false);
		btnNote.setEnabled(false);
	}

	/**
	 * This method sets record on
	 */
	private void setBtnRecordOn() {
		this.setBtnRecordOnIcon();
		btnMonitor.setEnabled(true);
		btnNote.setEnabled(true);

	}

	/**
	 * This method sets monitor off
	 */
	private void setBtnMonitorOff() {
		this.setBtnMonitorOffIcon();
	}

	/**
	 * This method sets monitor on
	 */
	private void setBtnMonitorOn() {
		this.setBtnMonitorOnIcon();
	}


	/**
	 * Button Record clicked.
	 * 
	 * @param e Button press event.
	 */
	private  void btnRecord_actionPerformed(ActionEvent e) {

		// The button does not change its own state; the controller calls toggleRecordControl only
		// if a server accepted the request.
		channelControlController.toggleRecording(this);

	}

	/**
	 * Button Monitor clicked.
	 * 
	 * @param e Button press event.
	 */
	private  void btnMonitor_actionPerformed(ActionEvent e) {

		channelControlController.toggleMonitoring(this);

	}

	/**
	 * Button Notes clicked.
	 * 
	 * @param e Button press event.
	 */
	private  void btnNotes_actionPerformed(ActionEvent e) {

		channelControlController.addNote(this);

	}

	/*****************************************************
	 * Constructor and general methods
	 *****************************************************/

	/**
	 * Constructor for creating a new ChannelControlPanel.
	 */
	public ChannelControlPanel(ChannelControlController channelControlController,
			int channelId, String extension) {

		super();

		this.channelControlController = channelControlController;
		this.channelId = channelId;
		this.extension = extension;
		this.initialize();

	}

	/*****************************************************
	 * Interface Methods: Implements the ActionListener interface
	 *****************************************************/    
	public void actionPerformed(ActionEvent e) {

		// Handle source-specific "events"
		if (e.getSource() == btnRecord) btnRecord_actionPerformed(e);
		else if (e.getSource() == btnMonitor) btnMonitor_actionPerformed(e);
		else if (e.getSource() == btnNote) btnNotes_actionPerformed(e);

	}


	/*****************************************************
	 * Access methods
	 *****************************************************/ 
	public int getChannelId() {
		return channelId;
	}

	public boolean isMonitoringOn() {
		return monitoringOn;
	}

	public boolean isRecordingOn() {
		return recordingOn;
	}

	/**
	 * Both disable and enable reset the icons but leave recordingOn and monitoringOn unchanged, so
	 * the flags can disagree with the buttons afterwards.
	 */
	public void disable() {
		btnRecord.setEnabled(false);
		this.setBtnRecordOffIcon();
		btnMonitor.setEnabled(false);
		this.setBtnMonitorOffIcon();
		btnNote.setEnabled(false);
		this.setIcoBtnNote();
	}

	public void enable() {
		btnRecord.setEnabled(true);
		this.setBtnRecordOffIcon();
		// Enabling returns the panel to its not-recording layout, with only the record button
		// active.
		btnMonitor.setEnabled(false);
		this.setBtnMonitorOffIcon();
		btnNote.setEnabled(false);
		this.setIcoBtnNote();
	}

	/**
	 * This flips the local flag without checking any server, so it must be called exactly once per
	 * accepted request.
	 */
	public void toggleRecordControl() {
		if (!recordingOn) {
			this.setBtnRecordOn();
			recordingOn = true;
		}
		else {
			this.setBtnRecordOff();
			recordingOn = false;
		}
	}

	public void toggleMonitorControl() {
		if (!monitoringOn) {
			this.setBtnMonitorOn();
			monitoringOn = true;
		}
		else {
			this.setBtnMonitorOff();
			monitoringOn = false;
		}
	}
}
