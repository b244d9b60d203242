/*
 * Sends mail with attachments by two routes: a Java route that builds a desktop mail message and
 * hands it to the system mail client, and a native route loaded from SendMailDLL. The Java route
 * reports any failure in a modal error dialog and returns false, so callers only need the boolean.
 * A single shared instance is created when the class is initialized, just after the native library
 * is loaded.
 */
package com.talnetix.tech.util;

import com.talnetix.app.common.property.Messages;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;
import org.jdesktop.jdic.desktop.Message;

/**
 * Class that calls the native method in the SendMailDll
 * and also uses the Desktop class to send an email with attachments.
 */
public class TRMailer
{
    /**
     * Returns the same instance on every call; it is created once during class initialization.
     */
    public static TRMailer getInstance()
    {
        return sInstance;
    }
    
    
    /**
     * Sends a message with attachments to a specified recipient using the desktop mailer
     * @throws NullPointerException
     */
     public boolean mailFiles( String to,
                            String subject,
                            String body,
                            String[] attachmentFiles )
     {
         Message message = new Message();
        
         // The recipient list always holds exactly one address, the given one.
         ArrayList toAddresses = new ArrayList();
         toAddresses.add( to );
         message.setToAddrs( toAddresses );
        
         message.setSubject( subject );
            
        ArrayList attachmentList = new ArrayList();
        // Null entries in the array are skipped, but a null array itself throws
        // NullPointerException here.
        for (int i = 0; i < attachmentFiles.length; i++)
        {
            if ( attachmentFiles[i] != null )
            {
                attachmentList.add( attachmentFiles[i] );
            }
        }
        try
        {
            // setAttachments can throw IOException; on that path a dialog shows the reason and the
            // method returns false before the body is set or anything is sent.
            message.setAttachments( attachmentList );
        }
        catch (IOException e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog
            (
                null,
                StringUtils.printf
                ( 
                   Messages.getString( "TRMailer.SorryCannotSendAttachments" ),
                  e.getMessage() 
                ),
                Messages.getString("TRMailer.MessageNotSent"),
                JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        message.setBody( body );
        try
        {
            // Hands the finished message to the desktop mail client; a DesktopException is shown
            // in a dialog and turned into a false result.
            Desktop.mail( message );
        }
        catch(DesktopException ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog
            (
                null,
                StringUtils.printf( 
                             Messages.getString("TRMailer.SorryCannotSend"),
                             ex.getMessage()
                ),
                Messages.getString("TRMailer.MessageNotSent"),
                JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        
        // True only means both calls above completed without throwing.
        return true;
    }
    
    
    /**
     * Mails the given files through the native SendMailDLL.
     * @return the error code reported by the native code
     */
    public native int mailFiles( String[] args );
    

    static 
    {
        // Static initializers run in source order, so the library is loaded before sInstance is
        // created; if loading fails, the class cannot be initialized at all.
        System.loadLibrary( "SendMailDLL" );     
    }


    public static void main( String[] args )
    {
        TRMailer mailer = new TRMailer();
        // Calls the native overload with an empty file list and prints the code it returns.
        String[] fileNames = new String[ 0 ]; 
        int errcode = mailer.mailFiles( fileNames );
        System.out.println( "errorcode" + errcode);
    }
    
    
    private static TRMailer sInstance = new TRMailer();
}
