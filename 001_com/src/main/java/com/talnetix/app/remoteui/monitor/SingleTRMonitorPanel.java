/*
 * Shows live channel activity for one profile as a grid of icon labels, twenty per row, and tracks
 * the single channel being listened to. updateMainMonitoringPanel rebuilds the grid with row and
 * column headings and stores each StatusLabel in statusLables. updateForStatus repaints those
 * labels in place while the status array keeps its length. A click goes through
 * handleStatusLabelClicked, which moves the listen icon onto that channel, remembers the icon it
 * replaced so setNotListening can restore it, and reports the choice to the listener. Until
 * setEnabled(true) is called, status updates and listening changes are ignored.
 */
package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.EncoderNames;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.audio.codec.DecoderSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SingleTRMonitorPanel extends JPanel{
    private static final long serialVersionUID = -3016317043268985944L;
	/**
	 * Icons drawn on status labels. handleStatusLabelClicked and the listener flags compare icons
	 * by identity, so each must stay one shared instance.
	 */
	private ImageIcon imgNotAuthorized= ImageLoader.getIcon("notAuthorized.gif");
    private ImageIcon imgNoMonitor= ImageLoader.getIcon("noMonitor.gif");
    private ImageIcon imgCurrentCall= ImageLoader.getIcon("freq.gif");
    private ImageIcon imgOff=ImageLoader.getIcon("black.gif");
    
    private ImageIcon imgNoCurrentCall= ImageLoader.getIcon("wave.gif");
    private ImageIcon imgListen= ImageLoader.getIcon("listenSpeaker.gif");
    private ImageIcon imgNotAccessible= ImageLoader.getIcon("notAccessible.gif");
    
    private int numberOfChannels;
	/**
	 * Labels are held by zero-based index, so channel n sits at n-1. The array is sized for
	 * MAX_CHANNELS and reused across rebuilds.
	 */
	private StatusLabel[] statusLables;
	private final static  int CHANNELS_PER_ROW=20;
	private final static int MAX_CHANNELS=200;
	private boolean enabled;
	private JPanel mainMonitoringPanel;
	/**
	 * Status array from the last rebuild. updateForStatus compares its length to choose between
	 * repainting and rebuilding, and setListening uses it as the upper channel bound.
	 */
	private ChannelStatus[] channelStatus;
	private TRProfile profile;
    /**
     * Listening state: the label showing the listen icon, the icon it replaced, and its channel.
     * When nothing is being listened to, these are null, null and -1.
     */
    private ImageIcon previousIcon=null;
    private StatusLabel previousLabel=null;
    private int listeningChannel=-1;
    private SingleTRPanelListener listener=null;
    
	public SingleTRMonitorPanel(){
		super();
		this.setBackground(Color.black);
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
														  BorderFactory.createEtchedBorder()));
		
		JLabel heading=new JLabel();
		heading.setBackground(Color.black);
		heading.setForeground(Color.white);
		
        heading.setText(Messages.getString("InteractiveMonitor.Live_Monitor_4")); //$NON-NLS-1$
        heading.setFont(new Font("Dialog",Font.BOLD,11)); //$NON-NLS-1$
        heading.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        this.add(heading,BorderLayout.NORTH);
		
        
		numberOfChannels=CHANNELS_PER_ROW;
		statusLables = new StatusLabel[MAX_CHANNELS];
        mainMonitoringPanel=new JPanel();

		this.add(mainMonitoringPanel,BorderLayout.CENTER);
		this.updateMainMonitoringPanel(null,null,numberOfChannels);
		
		enabled=false;
	}
	
	public void addListener(SingleTRPanelListener listener){
		this.listener=listener;
	}

	/**
	 * Records the flag for this class's own checks, and when disabling, blanks every existing
	 * label. While disabled, updateForStatus, setListening and setNotListening return at once.
	 */
	public void setEnabled(boolean enable){
		this.enabled=enable;
		if ( !enable ){
            for ( int i=0; i<statusLables.length; i++ ){
            	if ( statusLables[i]!=null )
                    statusLables[i].setIcon(imgOff);
            }			
		}
	}
	
	public void updateMainMonitoringPanel(final TRProfile profile,final ChannelStatus[] channelStatus,
			                              int numberOfChannels) {
        // Shared by all labels in this build. Every label it is attached to is a StatusLabel, so
        // the cast holds.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
           	
                if(e.getSource() instanceof StatusLabel) {
                 	
                }
                handleStatusLabelClicked((StatusLabel)e.getSource());
            }
        };
        

        
		this.channelStatus=channelStatus;
		this.profile=profile;
		// Discards the previous grid; the new labels overwrite the first entries of statusLables.
		mainMonitoringPanel.removeAll();
		// Rounds up to whole rows: 45 channels give 1+44/20 = 3 rows, 20 give 1, and 0 still gives
		// 1 because -1/20 truncates to 0. The grid gets one extra row for the column headings.
		int rowsOfChannels= 1+(numberOfChannels-1)/CHANNELS_PER_ROW;
        JPanel channelsPanel= new JPanel(new GridLayout(rowsOfChannels+1,CHANNELS_PER_ROW));
        channelsPanel.setBackground(Color.black);
        mainMonitoringPanel.setLayout(new BorderLayout());
        mainMonitoringPanel.add(channelsPanel,BorderLayout.CENTER);
        
        // The left column holds the Ch heading and then each row's first channel number, such as
        // 1, 21, 41.
        JPanel initialColumnPanel=new JPanel( new GridLayout(rowsOfChannels+1,1));
        initialColumnPanel.setBackground(Color.BLACK);
        initialColumnPanel.setBorder(BorderFactory.createEmptyBorder(0,10, 0,5));
        mainMonitoringPanel.add(initialColumnPanel,BorderLayout.WEST);
        
        JLabel channelLabel=new JLabel(Messages.getString("InteractiveMonitor.Ch_6")); //$NON-NLS-1$
        channelLabel.setForeground(Color.ORANGE);
        channelLabel.setBackground(Color.BLACK);
        initialColumnPanel.add(channelLabel);
        
        for ( int i=0; i<rowsOfChannels; i++ ){
        	JLabel lbl=new JLabel(Integer.toString((1+i*CHANNELS_PER_ROW)));
        	lbl.setForeground(Color.ORANGE);
        	lbl.setBackground(Color.BLACK);
            initialColumnPanel.add(lbl);
        }

        for ( int i=0; i<CHANNELS_PER_ROW; i++ ){
        	JLabel lbl=new JLabel(Integer.toString(i+1));
        	lbl.setForeground(Color.ORANGE);
        	lbl.setBackground(Color.BLACK);
            channelsPanel.add(lbl);
        }
        
        int labelIndex=0;
        // Whole rows are filled, so 45 channels create 60 labels numbered 1 to 60, and those past
        // the status array stay off. The row count times 20 must not exceed MAX_CHANNELS, or
        // storing into statusLables fails.
        for ( int row=0; row<rowsOfChannels; row++ ){
	        for ( int i=0; i<CHANNELS_PER_ROW; i++ ){
	            StatusLabel lbl=new StatusLabel(profile,1+labelIndex);
	            lbl.setIcon(imgOff);
                lbl.addMouseListener(mouseAdapter);
                // Stored before setChannelStatusLabelIcon, which looks the label up in
                // statusLables by index.
                statusLables[labelIndex]=lbl;
                if (channelStatus!=null && labelIndex<channelStatus.length)
                    this.setChannelStatusLabelIcon(labelIndex,channelStatus[labelIndex]);
                labelIndex++;
                 
	            lbl.setForeground(Color.ORANGE);
	            channelsPanel.add(lbl);
	        }
        }
        mainMonitoringPanel.revalidate();
        mainMonitoringPanel.repaint();
	}
	
	public void updateForStatus(ChannelStatus[] status,List currentRecordings,TRProfile profile){
		if ( status == null || !this.enabled ) return;
			
		// A same-length array repaints the existing labels. Any other length rebuilds the grid to
		// status.length channels, including the first update after construction, when
		// channelStatus is null. channelStatus is not replaced in the repaint branch.
		if ( channelStatus !=null  && channelStatus.length==status.length ){
			for ( int i=0; i<status.length; i++ ){
				StatusLabel lbl=statusLables[i];
				if ( lbl == null )
					lbl=new StatusLabel(profile,i);
				this.setChannelStatusLabelIcon(i,status[i]);

                // Status icons overwrite the listen icon, so the listened channel gets it back.
                // Label channel numbers are one-based, as is listeningChannel.
                if ( lbl.getChannel() == listeningChannel){
                    lbl.setIcon(imgListen);
                }
            }
			
			if ( profile==null ) return;
	        AuthorisedExtensionsSet extensions=profile.getAuthorizedExtensions();
            
	        // Later checks overwrite earlier ones, so for one recording no decoder beats not
	        // accessible, which beats not authorised. currentRecordings must be non-null here, and
	        // recording channel numbers are one-based.
	        for ( int i=0; i<currentRecordings.size(); i++ ){
	            Recording rec=(Recording)currentRecordings.get(i);
	            if ( !extensions.isAuthorized(rec) ){
                    statusLables[rec.getChannelNumber()-1].setIcon(imgNotAuthorized);
                }
                if ( !profile.isLan() ){
                    //LAN profiles always access anything 
                    if ( EncoderNames.isHighBandwidthEncoderValue(rec.getAudioEncoding()) ){
                        statusLables[rec.getChannelNumber()-1].setIcon(imgNotAccessible);
                    }
                }
                
                if ( !DecoderSelector.getInstance().hasDecoder(rec.getAudioEncoding()) ){
                    statusLables[rec.getChannelNumber()-1].setIcon(imgNoMonitor);
                }
            }
		}
		else
			this.updateMainMonitoringPanel(profile,status,status.length);
	}
	
	public void handleStatusLabelClicked(StatusLabel statusLbl) {
		// A channel whose encoding has no decoder cannot be listened to, so the click is ignored.
		if ( statusLbl.getIcon()==imgNoMonitor ) return;

		// Restores the previous channel's icon before the new one is marked, so previousIcon
		// records the new channel's real status icon rather than the listen icon.
		this.setNotListening();
		this.setListening(statusLbl.getChannel());
		// Stops if the panel is disabled or setListening rejected the channel as beyond the status
		// array. The listener gets the channel plus whether its status icon was not authorised or
		// not accessible.
		if ( !this.enabled || listeningChannel != statusLbl.getChannel() ) return;
		if ( this.listener != null ){
            this.listener.handleInteractiveMonitorSelection(statusLbl.getChannel(),
            												 previousIcon ==imgNotAuthorized,
            												 previousIcon ==imgNotAccessible);
		}
	}
	
	public void setListening(int channel){
		if ( !this.enabled ) return;
		
		this.setNotListening();
		// Channel is one-based: channel 5 uses label index 4. Without a stored status array there
		// is no upper check.
		if (channelStatus!=null && channel>channelStatus.length )return;
		
		listeningChannel=channel;
		StatusLabel current=statusLables[channel-1];
		// Kept so setNotListening can put the status icon back.
		previousIcon=(ImageIcon)current.getIcon();
		previousLabel=current;
		current.setIcon(imgListen);
		current.repaint();
	}
	
	public void setNotListening(){
        if ( !this.enabled ) return;

        if ( previousLabel != null ){
            previousLabel.setIcon(previousIcon);
            previousLabel.repaint();
        }
        previousIcon=null;
        previousLabel=null;
        listeningChannel=-1;
	}
	
    /**
     * Maps status codes 0 to 3 onto the off, no-call, current-call and no-monitor icons. Any other
     * code leaves the icon as it was.
     */
    private void setChannelStatusLabelIcon(int chIdx,ChannelStatus cs){
        if ( cs== null ){
            statusLables[chIdx].setIcon(imgOff);
        }
        else {
        	switch(cs.getStatus()){
        	   case 0:  statusLables[chIdx].setIcon(imgOff);
        		        break;
        	   case 1:  statusLables[chIdx].setIcon(imgNoCurrentCall);
                        break;
        	   case 2:  statusLables[chIdx].setIcon(imgCurrentCall);
                        break;
        	   case 3:  statusLables[chIdx].setIcon(imgNoMonitor);
        	            break;
            }
        	if ( cs.getStatus()==1){}
        	else if ( cs.getStatus()==2 ){}
        }
    }

    /**
     * Opens the panel alone in a frame, showing the constructor's single disabled row of off
     * icons.
     */
    public static void main(String[] args){
        JFrame f=new JFrame();
        SingleTRMonitorPanel p=new SingleTRMonitorPanel();
        f.getContentPane().add(p);
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.pack();
        f.setVisible(true);
    }
}
