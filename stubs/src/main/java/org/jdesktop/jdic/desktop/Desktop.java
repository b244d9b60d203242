/*
 * Stand-in for JDIC (JDesktop Integration Components, org.jdesktop.jdic), which no registry serves.
 * Only the members the project calls; the desktop work is handed on to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Opens URLs in the default browser and messages in the default mail client.
 */
public class Desktop
{
    private Desktop()
    {
    }

    /**
     * Shows the URL in the desktop's default browser.
     */
    public static void browse(URL url) throws DesktopException
    {
        java.awt.Desktop desktop = getDesktop(java.awt.Desktop.Action.BROWSE);
        try
        {
            desktop.browse(url.toURI());
        }
        catch (URISyntaxException e)
        {
            throw new DesktopException("Invalid URL " + url, e);
        }
        catch (IOException e)
        {
            throw new DesktopException("Cannot open a browser for " + url, e);
        }
    }

    /**
     * Opens a new message in the desktop's default mail client, filled in from the message, for
     * the user to send. The message goes out as a mailto: URI; the attachments are passed as
     * "attach" fields, which mail clients that take attachments from mailto: links read.
     */
    public static void mail(Message msg) throws DesktopException
    {
        java.awt.Desktop desktop = getDesktop(java.awt.Desktop.Action.MAIL);
        StringBuilder uri = new StringBuilder("mailto:");
        for (int i = 0; i < msg.getToAddrs().size(); i++)
        {
            if (i > 0)
            {
                uri.append(',');
            }
            uri.append(encode(msg.getToAddrs().get(i)));
        }
        char separator = '?';
        if (msg.getSubject() != null)
        {
            uri.append(separator).append("subject=").append(encode(msg.getSubject()));
            separator = '&';
        }
        if (msg.getBody() != null)
        {
            uri.append(separator).append("body=").append(encode(msg.getBody()));
            separator = '&';
        }
        for (String attachment : msg.getAttachments())
        {
            uri.append(separator).append("attach=").append(encode(attachment));
            separator = '&';
        }
        try
        {
            desktop.mail(new URI(uri.toString()));
        }
        catch (URISyntaxException e)
        {
            throw new DesktopException("Invalid message", e);
        }
        catch (IOException e)
        {
            throw new DesktopException("Cannot open a mail client", e);
        }
    }

    private static java.awt.Desktop getDesktop(java.awt.Desktop.Action action) throws DesktopException
    {
        if (!java.awt.Desktop.isDesktopSupported()
                || !java.awt.Desktop.getDesktop().isSupported(action))
        {
            throw new DesktopException("The desktop does not support " + action);
        }
        return java.awt.Desktop.getDesktop();
    }

    /** Percent-encodes a mailto: field value (spaces as %20, not '+'). */
    private static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
