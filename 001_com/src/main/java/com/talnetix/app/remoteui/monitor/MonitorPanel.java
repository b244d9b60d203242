/*
 * Builds the monitoring screen as a split pane, with a tree on the left and a banner panel on the
 * right. The banner panel stacks the active-extensions table, a row holding a stop-monitoring
 * button and a notes editor, and a single-TR monitor panel. Getters expose the subpanels and the
 * notes button so other code can wire listeners and feed data; this class attaches no listeners
 * itself. setEnabled forwards to both monitor subpanels, and enableNotes switches the note area
 * and its button together.
 */
package com.talnetix.app.remoteui.monitor;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixBannerPanel;
import com.talnetix.app.remoteui.common.TalnetixSplitPane;
import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.LimitedTextArea;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class MonitorPanel extends TalnetixSplitPane
{
    TalnetixTree tree;
    SingleTRMonitorPanel trMonitorPanel;
    ActiveExtensionsPanel extensionsPanel;
    JButton stopMonitoringButton;
    JButton addNotesBtn;
    LimitedTextArea txtNotes;
    private ImageIcon imgStopMonitor;

    private static final String HEADING_ICON = "monitor.gif";

    public MonitorPanel(TRLanApplicationControl control)
    {
    	super(Messages.getString("monitor_description")); //$NON-NLS-1$
    	imgStopMonitor = ImageLoader.getIcon("stopMonitor.gif");

    	control.getState().getCurrentUser();
    	
        trMonitorPanel = new SingleTRMonitorPanel();
        extensionsPanel = new ActiveExtensionsPanel();
        
        JPanel extensionsOuterPanel = new JPanel(new BorderLayout());
        extensionsOuterPanel.add(extensionsPanel, BorderLayout.CENTER);
        // Indents the extensions table 40 pixels from the left and right edges and adds no
        // vertical gap.
        extensionsOuterPanel.setBorder(BorderFactory.createEmptyBorder(0, 40, 0, 40));

        stopMonitoringButton = new JButton(Messages.getString("MonitorPanel.Stop_Monitoring_1")); //$NON-NLS-1$
        // Fixes the button's preferred size at 135 by 25 pixels so the icon and label fit in the
        // WEST slot of the row below.
        stopMonitoringButton.setPreferredSize(new Dimension(135, 25));
        stopMonitoringButton.setIcon(imgStopMonitor);
        JPanel stopButtonPanel = new JPanel(new BorderLayout());
        stopButtonPanel.add(stopMonitoringButton, BorderLayout.CENTER);
        // Puts 20 pixels above, 15 below and 8 on each side of the button, aligning it with the
        // notes panel beside it.
        stopButtonPanel.setBorder(BorderFactory.createEmptyBorder(20, 8, 15, 8));

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(stopButtonPanel, BorderLayout.WEST);
        buttonPanel.add(createNotesPanel(), BorderLayout.CENTER);

        // Y_AXIS order sets the vertical order: the extensions table on top, then the button and
        // notes row, then the single-TR monitor panel.
        JPanel monitorPanel = new JPanel();
        monitorPanel.setLayout(new BoxLayout(monitorPanel, BoxLayout.Y_AXIS));
        monitorPanel.add(extensionsOuterPanel);
        monitorPanel.add(buttonPanel);
        monitorPanel.add(trMonitorPanel);

        tree = new TalnetixTree();
        setLeftComponent(new JScrollPane(tree));

        String heading = Messages.getString("monitor_heading");
		TalnetixBannerPanel contentPanel = new TalnetixBannerPanel(HEADING_ICON, heading, monitorPanel);
		contentPanel.setMinimumSize(new Dimension(100, 100));
        setRightComponent(contentPanel);
        // Gives the tree on the left an initial width of 180 pixels.
        setDividerLocation(180);
    }

    /**
     * Creates the panel used to take and edit notes
     * @return
     */
    private JPanel createNotesPanel()
	{
		// Notes / remarks
		addNotesBtn = new JButton(Messages.getString("CallInfoView.Add_Note_10"));
		// The button and the text area both start disabled and stay so until enableNotes(true) is
		// called.
		addNotesBtn.setEnabled(false);

		// text area that holds the note
		txtNotes = new LimitedTextArea(80,'\'');
		txtNotes.setEditable(true);
		txtNotes.setEnabled(false);
		txtNotes.setPreferredSize(new Dimension(250, 40));
		txtNotes.setMinimumSize(new Dimension(250, 40));
		txtNotes.setBackground(new Color(255, 255, 188));
		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		
		// Arabic languages are written right to left
		if (LanguageBundle.getInstance().getLanguage().equals(LanguageBundle.ARABIC_ISLAMIC) ||
			LanguageBundle.getInstance().getLanguage().equals(LanguageBundle.ARABIC_GREGORIAN))
		{
			txtNotes.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		else
		{
			txtNotes.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}

		// create a panel just for the text - want it to have a border
		JPanel txtNotesPanel = new JPanel(new BorderLayout());
		txtNotesPanel.add(txtNotes, BorderLayout.CENTER);
		txtNotesPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel notesPanel = new JPanel();
		notesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		notesPanel.setLayout(new SpringLayout());
		notesPanel.add(txtNotesPanel);
		notesPanel.add(addNotesBtn);
		// One row and two columns place the text panel and the button side by side, 10 pixels in
		// from the left, with 10 pixels of horizontal and 3 of vertical padding between cells.
		SpringUtilities.makeCompactGrid(notesPanel, 1, 2, // rows, cols
				10, 0, // initX, initY
				10, 3); // xPad, yPad
		notesPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("MonitorPanel.AddNotes"))); //$NON-NLS-1$
		return notesPanel;
	}

	public SingleTRMonitorPanel getTRMonitorPanel()
	{
		return trMonitorPanel;
	}

	public ActiveExtensionsPanel getActiveExtensionsPanel()
	{
		return extensionsPanel;
	}

	/**
	 * Returns the add notes button.
	 * 
	 * @return JButton add notes button
	 */
	public JButton getBtnAddNotes()
	{
		return addNotesBtn;
	}

	/**
	 * Sets the note text
	 * 
	 * @param text
	 */
	public void setNoteText(String text)
	{
		txtNotes.setText(text);
	}

	/**
	 * Returns the contents of the note text
	 * 
	 * @return
	 */
	public String getNoteText()
	{
		return txtNotes.getText();
	}

	/**
	 * Disabling the extensions panel also clears its table, because
	 * ActiveExtensionsPanel.setEnabled(false) sets an empty recordings list.
	 */
	public void setEnabled(boolean enabled)
	{
		trMonitorPanel.setEnabled(enabled);
		extensionsPanel.setEnabled(enabled);
	}

	public void enableNotes(boolean enable)
	{
		txtNotes.setEnabled(enable);
		addNotesBtn.setEnabled(enable);
		// Clears the text on disable, so a later enable starts with an empty note rather than the
		// previous one.
		if (!enable)
		{
			txtNotes.setText(""); //$NON-NLS-1$
		}
	}

}
