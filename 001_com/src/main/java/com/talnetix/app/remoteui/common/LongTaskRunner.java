package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.tech.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Class to run a Long Running Operation
 * <ul>
 * <li>Uses a SwingWorker and runs the long task in the background</li>
 * <li>The implementation must implement the {code}runTask(Object arg){endcode} method, within which 
 * 		the long task execution will be performed</li>
 * <li>When using the progress dialog, the {code}updateStatusMessage(String msg){endcode}
 * 		method can be called to change the status message displayed to the user.</li>
 * <li>A custom finish logic can be implemented through the {code}finishedTask(){endcode}
 * 		method. This will be run after the task has completed</li>.
 * <li>The <i>Cancel</i> button can be optionally enabled. When it is pressed, the status thread
 * 		calls {code}handleCancel(){endcode}, which should be overridden to stop the task.</li>
 * <li>When using the status checker thread, the implementation must override the 
 * 		{code}String getStatus(Object arg) throws Exception {endcode} method</li>
 * </ul>
 * 
 * <i>An example of using the long runner is provided below</i><br/>
 * <code> 
LongTaskRunner runner = new LongTaskRunner(initialMessage, <I>null</I>, <I>param</I>, true, true) {
	@Override
	public void runTask(Object arg) throws Exception {
		. . ...
		updateStatusMessage("status message");
		. . ...
 	}
 };
	</code>
 */
public abstract class LongTaskRunner {
	
	/**
	 * Created after the worker has started, so the worker's finish logic may run while this is
	 * still null.
	 */
	ProgressDialog progressDialog;
	String successMsg;
	Object argument;
	SwingWorker worker;
	StatusThread statusThread;
	boolean cancelled = false;
	
	/**
	 * initialMessage and successMessage are message keys resolved through Messages, not display
	 * text. The constructor only returns after the progress dialog has been shown.
	 */
	public LongTaskRunner(String initialMessage, String successMessage, Object arg, boolean checkStatus, boolean allowCancel) {	
		successMsg = successMessage;
		argument = arg;
		
		if (checkStatus) {
			statusThread = new StatusThread();
			statusThread.start();
		}
		
		// The worker receives arg directly; the same value is kept in argument for the status
		// thread and getArg.
		worker = new SwingWorker(arg) {			
			Exception exception = null;
			
			// Any exception from runTask is held, not thrown, so finished() can still hide the
			// dialog and run finishedTask before reporting the failure.
			public Object construct() {
				try {
					runTask(getArgument());
				} catch (Exception e) {
					exception = e;
				}
				return null;
			}

			// The status thread is stopped first so it cannot write a status into the dialog after
			// the dialog is hidden.
			public void finished() {
				if (statusThread != null)
					statusThread.finish();
				
				// wait until the progress dialog has been created
				if (progressDialog == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if (progressDialog != null)
					progressDialog.setVisible(false);
				
				// Runs on both success and failure, before any message box is shown.
				finishedTask();
				
				if (exception != null) {
					JOptionPane.showMessageDialog(
							BaseFrame.getFrame(),
							StringUtils.printf(Messages.getString("LongRunningTask.OpFailed"), exception.getMessage()), Messages.getString("LongRunningTask.OpFailedTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				}else if (LongTaskRunner.this.successMsg != null) {
					JOptionPane.showMessageDialog(
							BaseFrame.getFrame(), Messages.getString(LongTaskRunner.this.successMsg));
				}
			}
		};
		worker.start();

		progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString(initialMessage), allowCancel);

		// Add the cancel button listener
		if (allowCancel) {
			progressDialog.getCancelButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The flag is only read by the status thread, so cancelling does nothing
					// unless checkStatus was true.
					cancelled = true;
					progressDialog.setText(Messages.getString("LongRunningTask.Cancelling")); //$NON-NLS-1$
				}
			});
		}

		progressDialog.setVisible(true);	
	}

	/**
	 * Update the progress status message
	 * 
	 * @param message - the new status message
	 */
	public void updateStatusMessage(String message) {
		if (progressDialog != null)
			progressDialog.setText(message);
	}

	/**
	 * Gets the current status message
	 * 
	 * @return - status message
	 * @throws Exception -
	 */
	public String getStatus(Object arg) throws Exception {
		return null;
	}
	
	public void handleCancel() throws Exception {
		System.out.println("Cancel Called - please override");
	}
	
	/**
	 * Returns null unless the argument is an Object array; an index outside that array throws.
	 */
	public Object getArg(int i) {
		if (argument instanceof Object[])
			return ((Object[])argument)[i];
		else
			return null;
	}
	
	/**
	 * Runs the long task
	 * 
	 * @param arg - argument passed to the base class - can be anything
	 * @throws Exception -
	 */
	public abstract void runTask(Object arg) throws Exception;

	/**
	 * Called when the task has finished
	 */
	public void finishedTask() {
	}
	
	
	/**
	 * Thread to poll the current operation progress status 
	 */
	class StatusThread extends Thread
	{
		boolean finished = false;
		
		public void finish() {
			finished = true;
		}

		public void run()
		{
			// Polls about once a second; a finish() call is seen within one sleep period.
			while (!finished) {
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}

				// Checked again after the sleep so no cancel or status call is made once the task
				// has finished.
				if (!finished) {
					if (cancelled) {
						try {
							handleCancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reset after handling, so handleCancel runs once per press even if the
						// button is pressed again later.
						cancelled = false;
					}
					
					try {
						String status = getStatus(argument);

						// A null status leaves the current text unchanged, which is the default
						// since getStatus returns null.
						if (status != null)
							progressDialog.setText(status);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
}
