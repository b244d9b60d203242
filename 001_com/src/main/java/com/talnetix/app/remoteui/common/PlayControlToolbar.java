/*
 * Builds a right-aligned media toolbar with a progress slider and icon buttons for stop, play and
 * pause, a text clock button, save, email, note, delete and table-column customising, plus a
 * disabled "more" button. Stop, start, pause and volume share the listener passed to the
 * constructor and are told apart by their action commands. The customise button gets its listener
 * separately, and the other buttons are exposed through getters for callers to wire up. Monitor
 * mode hides the seek-related and extra controls, and setEnable switches the main controls
 * together.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;

public class PlayControlToolbar extends JPanel 
{
	public static final int MODE_PLAYBACK = 0;
	public static final int MODE_MONITOR = 1;
	public static final String ACTION_CUSTOMISE_TABLE = "ACTION_CUSTOMISE_TABLE";
	
    private JButton btnStop;
    private JButton btnStart;
    private JButton btnFastForward;
    private JButton btnRewind;
    private JButton btnPause;
    private JButton btnStepForward;
    private JButton btnStepBack;
    private JButton btnVolume;
	private JButton btnNote;
	private JButton btnSave;
	private JButton btnDeleteCall;
	private JButton btnMore;
	private JSlider sldProgress;
	private JButton btnEmail;
	private JButton btnClock;
	
	private JButton btnCustomiseTable;
	private Object[] tableColumnSelectionList;
	
	private ActionListener actionListener;
	
	
	/**
	 * Defaults to MODE_PLAYBACK; the constructor only checks for MODE_MONITOR, so any other value
	 * behaves the same way.
	 */
	public PlayControlToolbar(ActionListener al)
	{
		this(MODE_PLAYBACK, al);
	}
	
	public PlayControlToolbar(int mode, ActionListener al)
	{
		// FlowLayout.RIGHT pushes the single toolbar to the right edge whenever the panel is wider
		// than the toolbar's 490-pixel preferred width.
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		JToolBar toolbar = new JToolBar();
		
		actionListener = al;

		btnStop = new TalnetixButton(ImageLoader.getIcon("Stop16.gif"));
		btnStart = new TalnetixButton(ImageLoader.getIcon("Play16.gif"));
		btnFastForward = new TalnetixButton(ImageLoader.getIcon("FastForward16.gif"));
		btnRewind = new TalnetixButton(ImageLoader.getIcon("Rewind16.gif"));
		btnStepForward = new TalnetixButton(ImageLoader.getIcon("StepForward16.gif"));
		btnStepBack = new TalnetixButton(ImageLoader.getIcon("StepBack16.gif"));
		btnVolume = new TalnetixButton(ImageLoader.getIcon("Volume16.gif"));
		
		btnCustomiseTable = new TalnetixButton(ImageLoader.getIcon("table.gif"));
		
		
		btnPause = new TalnetixButton(ImageLoader.getIcon("pause.gif"));
		btnEmail = new TalnetixButton(ImageLoader.getIcon("email.gif"));
		btnNote = new TalnetixButton(ImageLoader.getIcon("tag.gif"));
		btnClock = new JButton(Messages.getString("PlayControlToolbar.Btn_Clock"));
		btnSave = new TalnetixButton(ImageLoader.getIcon("save.gif"));
		btnDeleteCall = new TalnetixButton(ImageLoader.getIcon("door.gif"));
		btnMore = new TalnetixButton(ImageLoader.getIcon("more.gif"));
		
		// A default horizontal JSlider spans 0 to 100 and starts at 50, so major spacing of 10
		// gives ten divisions over that range with minor steps of 1.
		sldProgress = new JSlider(JSlider.HORIZONTAL);
		sldProgress.setMajorTickSpacing(10);
		sldProgress.setMinorTickSpacing(1);		
		sldProgress.setPreferredSize(new Dimension(300, 16));
		
		
		btnStop.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Stop_Tooltip"));
		// Stop, start and pause all get the same ActionListener, so these command strings are how
		// that listener tells which button was pressed.
		btnStop.setActionCommand("STOP");
		btnStop.addActionListener(actionListener);
		btnNote.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Note_Tooltip"));
		btnSave.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Save_Tooltip"));
		btnMore.setToolTipText(Messages.getString("PlayControlToolbar.Btn_More_Tooltip"));
		btnMore.setActionCommand("MORE");
		btnStart.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Start_Tooltip"));
		btnStart.setActionCommand("START");
		btnStart.addActionListener(actionListener);
		btnFastForward.setToolTipText(Messages.getString("PlayControlToolbar.Btn_FForward_Tooltip"));
		btnPause.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Pause_Tooltip"));
		btnPause.setActionCommand("PAUSE");
		btnPause.addActionListener(actionListener);
		btnRewind.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Rewind_Tooltip"));
		btnStepForward.setToolTipText(Messages.getString("PlayControlToolbar.Btn_SForward_Tooltip"));
		btnStepBack.setToolTipText(Messages.getString("PlayControlToolbar.Btn_SBack_Tooltip"));
		btnVolume.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Volume_Tooltip"));
		btnVolume.addActionListener(actionListener);
		btnEmail.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Email_Tooltip"));
		btnClock.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Clock_Tooltip"));
		btnClock.setBorderPainted(false);
		btnDeleteCall.setToolTipText(Messages.getString("PlayControlToolbar.Btn_Delete_Tooltip"));
		btnCustomiseTable.setToolTipText(Messages.getString("PlayControlToolbar.Btn_CustomiseCols_Tooltip"));
		btnCustomiseTable.setBorderPainted(false);
		// Clicks on this button do not go to the constructor's listener; callers attach one with
		// addCustomTableButtonListener and can match this public constant.
		btnCustomiseTable.setActionCommand(ACTION_CUSTOMISE_TABLE);
		
		// The order of the adds is the left-to-right order on the toolbar. Rewind, volume and the
		// two step buttons are built and configured above but are not added here.
		toolbar.add(sldProgress);
		toolbar.add(btnStop);
		toolbar.add(btnStart);		
		toolbar.add(btnPause);
		toolbar.add(btnClock);
		toolbar.add(btnSave);
		toolbar.add(btnEmail);
		toolbar.add(btnNote);
		toolbar.add(btnDeleteCall);
		toolbar.add(btnCustomiseTable);
		toolbar.add(btnMore);
		
		toolbar.setPreferredSize(new Dimension(490, 25));		
		
		// The "more" button starts disabled and setEnable never touches it, so only code that
		// calls getBtnMore can turn it on.
		btnMore.setEnabled(false);

		// In monitor mode only stop, start, pause, save, note and delete stay visible on the
		// toolbar.
		if (mode == MODE_MONITOR)
		{
			btnStepBack.setVisible(false);
			btnRewind.setVisible(false);
			btnFastForward.setVisible(false);
			btnStepForward.setVisible(false);
			sldProgress.setVisible(false);
			btnClock.setVisible(false);			
			btnEmail.setVisible(false);
			btnCustomiseTable.setVisible(false);			
			btnMore.setVisible(false);			
		}	
		
		add(toolbar);
	}
	
	
	/**
	 * This adds to the button's existing listeners rather than replacing them, so calling it twice
	 * delivers each click twice.
	 */
	public void addCustomTableButtonListener(ActionListener al)
	{
		btnCustomiseTable.addActionListener(al);
	}

	
    public void setSelectionList(Object[] list)
    {
    	tableColumnSelectionList = list;
    }

    /**
     * Covers the slider and most buttons but leaves the customise, more, rewind and fast-forward
     * buttons unchanged.
     */
    public void setEnable(boolean flag)
    {
    	sldProgress.setEnabled(flag);
    	btnStop.setEnabled(flag);
    	btnStepBack.setEnabled(flag);
    	btnStart.setEnabled(flag);
    	btnStepForward.setEnabled(flag);
        btnVolume.setEnabled(flag);
        btnClock.setEnabled(flag);
        btnNote.setEnabled(flag);
        btnSave.setEnabled(flag);
        btnPause.setEnabled(flag);      
        btnDeleteCall.setEnabled(flag);
        
        btnEmail.setEnabled(flag);
    }
    
    
    /**
     * The getters hand out the live buttons, so listeners, enabling or visibility set through them
     * act on the toolbar directly.
     */
    public JButton getBtnSave()
    {
    	return btnSave;
    }
    
    
    public JButton getBtnCustomiseTable()
    {
    	return btnCustomiseTable;
    }
    
    
    
    public JButton getBtnEmail()
    {
    	return btnEmail;
    }
    
    
    public JButton getBtnNote()
    {
    	return btnNote;
    }
    
    public JButton getBtnMore()
    {
    	return btnMore;
    }
    
    public JButton getBtnDeleteCall()
    {
    	return btnDeleteCall;
    }
    
    
	public JButton getBtnFastForward()
	{
		return btnFastForward;
	}
	
	public JButton getBtnStart()
	{
		return btnStart;
	}

	public JButton getBtnStepForward()
	{
		return btnStepForward;
	}
	
	public JButton getBtnStop()
	{
		return btnStop;
	}
	
    public JButton getBtnPause()
    {
    	return btnPause;
    }

    public JSlider getSldProgress()
    {
    	return sldProgress;
    }

	public JButton getBtnStepBack()
	{
		return btnStepBack;
	}


	public JButton getBtnClock()
	{
		return btnClock;
	}
	
}
