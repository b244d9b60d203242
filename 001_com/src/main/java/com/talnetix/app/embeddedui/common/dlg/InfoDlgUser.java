/*
 * Lets any thread drive a LongMessageOKCancelDlg whose Swing work must happen on the event thread.
 * The non-gui methods (showDlg, completeDlg, closeDlg) record their arguments, set status, and
 * post this Runnable with invokeLater. run then dispatches on status to the private do* methods.
 * The gui-prefixed methods call those do* methods directly on the calling thread. doShowDlg shows
 * the dialog as modal, so it blocks until the dialog closes. It then records ok and cancelled,
 * clears boxInProgress and notifies waitForDlgResult through lock.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.embeddedui.common.SwDlg;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simplifies the use of the info dialog by allowing it to be shown on the GUI event thread
 * and updated, completed or closed from another thread.
 */
public class InfoDlgUser implements Runnable {

	/**
	 * Command codes stored in status before posting this Runnable and read by the switch in run.
	 */
	public final int SHOW_DLG =1;
	public final int UPDATE_STATUS =2;
	public final int COMPLETE_DLG =3;
	public final int CLOSE_DLG =4;


	/**
	 * doShowDlg prefers parent over frame as the owner, so a frame is used only when parent is
	 * null.
	 */
	public InfoDlgUser(Frame frame, boolean disposeOnTimeout){
		this.frame=frame;
		infoDlg=null;
		this.disposeOnTimeout=disposeOnTimeout;
	}
	public InfoDlgUser(SwDlg dlg, boolean disposeOnTimeout){
		parent=dlg;
		infoDlg=null;
		this.disposeOnTimeout=disposeOnTimeout;
	}    
	public InfoDlgUser(boolean disposeOnTimeout){
		frame=null;
		parent=null;
		infoDlg=null;
		this.disposeOnTimeout=disposeOnTimeout;
	}   

	/**
	 * Heading and message are overwritten even when a box is already showing, so a later update
	 * shows the new text. Because doShowDlg runs on the calling thread and the dialog is modal,
	 * this call returns only after the dialog closes.
	 */
	public void guiShowDlg(String message){
		heading="";
		this.message=message;
		if (boxInProgress){
			logger.debug("Already Box in progress so cannot show this one");
			return;
		}
		boxInProgress=true;
		doShowDlg(); 
	}

	public void guiShowDlg(String heading, String message){
		this.heading=heading;
		this.message=message;
		if (boxInProgress){
			logger.debug("Already Box in progress so cannot show this one");
			return;
		}
		boxInProgress=true;
		doShowDlg(); 
	}
	public void showDlg (String title, String heading){
		showDlg (title, heading, "");
	}

	/**
	 * Returns only once the event thread has created the dialog and made it visible, polling every
	 * 100 ms and ignoring interrupts.
	 */
	public void showDlg (String title, String heading, String message){
		this.heading = heading; 
		this.message=message;
		if (boxInProgress){
			return;
		}
		status=SHOW_DLG;
		boxInProgress=true;
		SwingUtilities.invokeLater(this);

		//wait for it to be initialised
		while (infoDlg==null || ! infoDlg.isVisible()){
			try{
				Thread.sleep(100);
			}
			catch(InterruptedException ie){
			}
		}
	}

	/**
	 * Block the calling thread until the info dialog closes
	 */
	public void waitForDlgResult(){
		// Blocks until doShowDlg wakes waiters after the dialog closes. Returns at once if the
		// dialog has already closed.
		try{
			synchronized(lock){
				while (boxInProgress){
					lock.wait();
				}
			}
		}catch(InterruptedException e){
		}
	}

	public boolean isInProgress(){
		return boxInProgress;
	}
	public boolean isCancelled(){
		return cancelled;
	}

	/**
	 * Has the OK button been pressed
	 * @return true if the OK button was pressed
	 */
	public boolean isOK(){
		return ok;
	}

	/**
	 * Writes straight to the existing dialog from the calling thread rather than posting through
	 * invokeLater; the message is also kept so a later show displays it.
	 */
	public void updateStatus(String message){
		this.message = message;
		if(infoDlg != null)	{
			infoDlg.setMessage(message);
		}
	}

	/**
	 * ok and cancelled are cleared first, so a programmatic close never reads as a button press.
	 */
	public void guiCloseDlg(){
		ok = false;
		cancelled = false;
		doCloseDlg();
	}
	public void closeDlg(){
		ok = false;
		cancelled = false;
		status=CLOSE_DLG;
		SwingUtilities.invokeLater(this);
	}

	public void guiCompleteDlg(String heading, String message){
		this.heading=heading;
		this.message=message;
		doCompleteDlg();
	}
	public void completeDlg(String heading, String message){
		this.heading=heading;
		this.message=message;
		status=COMPLETE_DLG;
		SwingUtilities.invokeLater(this);
	}

	/**
	 * Reuses the heading from the last show or complete call.
	 */
	public void completeDlg(String message){
		completeDlg(heading,message);
	}


	/**
	 * Only turns the hourglass on, when both buttons are hidden; showing a button here does not
	 * turn it off.
	 */
	public void setShowOKButton(boolean show){
		showOKButton=show;
		if(infoDlg != null && !showOKButton &&!showCancelButton){
			infoDlg.showHourGlass(true);
		}
	}
	public void setShowCancelButton(boolean show){
		showCancelButton=show;
		if(infoDlg != null && !showOKButton &&!showCancelButton){
			infoDlg.showHourGlass(true);
		}
	}


	/**
	 * Exceptions are logged and swallowed so they do not propagate out of the invokeLater task.
	 */
	public void run(){
		try{
			switch(status){
			case SHOW_DLG:
				doShowDlg();
				break;
			case UPDATE_STATUS:
				doUpdateStatus();
				break;
			case COMPLETE_DLG:
				doCompleteDlg();
				break;
			case CLOSE_DLG:
				doCloseDlg();
				break;
			}
		}
		catch(Exception e){
			logger.error("Unexpected Exception", e);
			return;
		}
	}    

	////////////////////////////////////////////////////////////////////////
	//private methods
	////////////////////////////////////////////////////////////////////////

	private void doShowDlg(){
		//	Use the parent rather than the frame here as one may = null
		if (parent != null)
			infoDlg = new LongMessageOKCancelDlg(parent, disposeOnTimeout);
		else 	infoDlg = new LongMessageOKCancelDlg(frame, disposeOnTimeout);

		// Being modal makes setVisible below block until the dialog is closed or disposed.
		infoDlg.setModal(true);

		infoDlg.showOkButton(showOKButton);
		infoDlg.showCancelButton(showCancelButton);

		//	If no buttons are shown we need to show a hour glass
		if (!showOKButton && !showCancelButton){
			infoDlg.showHourGlass(true);
		}
		
		infoDlg.setHeading(heading);
		if (message != null){
			infoDlg.setMessage(message); //show last message
		}
	
		
		infoDlg.setVisible(true);


		// From here on the dialog has closed, so its results can be read and a new box may be
		// shown.
		boxInProgress=false;

		cancelled = infoDlg.isCancel();
		ok = infoDlg.isOK();

		// Wakes every thread waiting in waitForDlgResult, which then sees boxInProgress false.
		synchronized(lock){
			lock.notifyAll();
		}
	}
	private void doUpdateStatus(){
		if(infoDlg != null){
			infoDlg.setHeading(heading);
			infoDlg.setMessage(message);
		}
	}

	/**
	 * Waits once for 500 ms if the dialog does not exist yet, then gives up silently. When reached
	 * through run, that sleep happens on the event thread.
	 */
	private void doCompleteDlg(){
		if(infoDlg == null){ //Maybe the thread has not created the dialog yet so give it a chance
			try{
				logger.debug("infoDlg=null. Sleep to give it a chance");
				Thread.sleep(500);
			} catch (InterruptedException ie){
			}
			if(infoDlg == null){
				logger.debug("InfoDlgUser.doCompleteDlg infoDlg = null even after a sleep");
				return;
			}
		}
		infoDlg.setHeading(heading);
		infoDlg.setMessage(message);
		infoDlg.showHourGlass(false);
		// With a cancel button, the finished dialog offers both OK and Cancel; otherwise it offers
		// only OK.
		if (showCancelButton){
			infoDlg.showOkButton(true);
			infoDlg.showCancelButton(true);
			return;
		}
		else{
			infoDlg.showCancelButton(false);
			infoDlg.showOkButton(true);
		}
	}

	/**
	 * With no dialog created, boxInProgress is left unchanged.
	 */
	private void doCloseDlg(){
		if(infoDlg == null){
			return;
		}
		infoDlg.dispose();
		boxInProgress=false;
	}


	////////////////////////////////////////////////////////////////////////////////////
	//  Members
	////////////////////////////////////////////////////////////////////////////////////

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common");

	/**
	 * new String gives a distinct object, so this monitor is not shared with the interned "LOCK"
	 * literal.
	 */
	private String lock=new String("LOCK");

	private boolean cancelled;
	private boolean ok=false;
	private Frame frame=null;
	private SwDlg parent=null;
	private LongMessageOKCancelDlg infoDlg;
	private boolean disposeOnTimeout=false;

	private String heading;
	private String message;
	private boolean showOKButton = false;
	private boolean showCancelButton = false;

	private int status;

	/**
	 * Set before a dialog is shown and cleared when doShowDlg returns from setVisible or
	 * doCloseDlg disposes. While true, further show requests are ignored.
	 */
	private boolean boxInProgress =false;

}
