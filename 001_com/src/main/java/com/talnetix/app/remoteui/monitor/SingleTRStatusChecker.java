/*
 * Polls one profile's channel status and active recordings on a background thread every two
 * seconds. It hands the results to a listener on the Swing event thread. The thread starts in the
 * constructor, so polls are skipped until setTRProfile supplies a profile. wakeup interrupts the
 * sleep to poll early, and stop ends the loop on its next pass. A failed or logged-out poll sets
 * paused, and polling stays off until setPaused(false).
 */
package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.settings.TRProfile;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.SwingUtilities;

public class SingleTRStatusChecker {
	private TRProfile profile;
	private boolean stopped=false;
	private SingleTRCheckerListener listener;
	private ChannelStatus[] status;
	private List currentRecordings;
	private boolean paused=false;
	
	private Thread thread =new Thread(new Runnable(){
        public void run(){
        	doCheckStatus();
        }	
	});
	
	public SingleTRStatusChecker(){
		thread.start();
	}

	public void setPaused(boolean pause){
		this.paused=pause;
	}
	
	public void addListener(SingleTRCheckerListener listener){
		this.listener=listener;
	}
	
	public void stop(){
		stopped=true;
	}
	
	/**
	 * Synchronized with the poll block, so a new profile waits until the current poll finishes.
	 */
	public synchronized void setTRProfile(TRProfile profile){
		this.profile=profile;
	}
	
	/**
	 * Passes the last polled arrays. The poll loop calls this through invokeLater, so the listener
	 * runs on the event thread.
	 */
	public void notifyListener(){
		if ( listener != null ){
			listener.handleStatus(status,currentRecordings);
		}
	}
	
	public void wakeup(){
		thread.interrupt();
	}
	
	
	private  void doCheckStatus(){
        while (true) {
            if ( stopped ) return;
        	try {
				// An interrupt from wakeup ends the sleep early; the exception is ignored and the
				// loop goes on to poll.
				Thread.sleep(2*1000);
			} catch (InterruptedException e) {
			}
				
			if ( paused )continue;
			synchronized(this){
			// Polls only if the profile is LAN, is the current dial-up profile and active, or is
			// cascaded through a dialed host.
			if ( profile ==null|| 
					( !profile.isLan() && (!ConnectionManager.getInstance().isCurrentDialupProfile(profile)||!this.profile.isActive())
							 &&!(profile.isCascaded() && ConnectionManager.getInstance().isCascadeHostDialed(profile))))
				continue;    
			
            Connection con=null;        
            try {
                con=ConnectionManager.getConnection(profile);
                if ( con.isConnectionLoggedIn() ){
                    status=con.getSystemService().getChannelsStatus(con.getSecurityKey());
                    currentRecordings=con.getMonitorService().getActiveRecordings(con.getSecurityKey());
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            notifyListener();
                        }
                    });
                }
                else {
                    paused=true;
                }
            } catch (ConnectionException e) {
                e.printStackTrace();
                paused=true;
            } catch (RemoteException e) {
                e.printStackTrace();
                paused=true;
            } catch (com.talnetix.base.exception.SecurityException e){
                e.printStackTrace();
                paused=true;
            }
			}
        }
	}
}
