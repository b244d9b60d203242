/*
 * Hands a message with one recipient, a subject, a body and file attachments to the desktop mail
 * client through JDIC, and reports failures in an error dialog. One eagerly created instance
 * serves all callers.
 */
package org.brinelio.base;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;
import org.jdesktop.jdic.desktop.Message;

/**
 *	
 * 	
 * 	Frontend class for jdic mail client mechanism, retained to allow
 * 	for easy change of provider
 * 
 * 
 *
 */
public class TRMailer {
	private static TRMailer sInstance = new TRMailer();
	
	public static TRMailer getInstance() {
		return sInstance;
	}
	
	
	/**
	 * Returns true only when the mail client accepted the message; attachmentFiles is read for its
	 * length, so it must be non-null.
	 */
	public boolean mailFiles(String to, String subject, String body,
			String[] attachmentFiles) {
		Message email = new Message();
		ArrayList list;

		list = new ArrayList();
		list.add(to);
		email.setToAddrs(list);
		email.setSubject(subject);
		
		// create arraylist for attachments
		list = new ArrayList();
		for (int i=0; i < attachmentFiles.length; i++)
			list.add(attachmentFiles[i]);
		try {
			email.setAttachments(list);
		} catch (IOException e) {
			e.printStackTrace();
			// A null parent centres the dialog on screen; returning here skips setting the body
			// and sending.
			JOptionPane.showMessageDialog(null, "Cannot add attachments! " + e.getMessage(), "Email not sent", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		email.setBody(body);

		try {
			Desktop.mail(email);
			return true;

		} catch (DesktopException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Cannot send the email! " + ex.getMessage(), "Email not Sent!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
