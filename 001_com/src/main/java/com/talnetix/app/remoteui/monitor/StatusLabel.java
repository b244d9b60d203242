/*
 * Pairs a JLabel with a profile and a channel number. The monitor panel numbers channels from one
 * and reads getChannel on clicks and listening checks.
 */
package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.remoteui.settings.TRProfile;

import javax.swing.JLabel;

public class StatusLabel extends JLabel{
	private TRProfile profile;
	private int channel;
	
	public StatusLabel( TRProfile profile,int channel){
		super();
		this.profile=profile;
		this.channel=channel;
	}
	
	public int getChannel(){
		return channel;
	}
	
	public TRProfile getProfile(){
		return profile;
	}
	
	public void setChannel(int i){
		channel=i;
	}
	
	public void setProfile(TRProfile profile){
		this.profile=profile;
	}
}
