/*
 * Stand-in for JDIC (JDesktop Integration Components, org.jdesktop.jdic), which no registry serves.
 * Only the members the project calls; the desktop work is handed on to java.awt.Desktop, and where
 * it cannot do it (on Linux it browses and mails only with the GNOME 2 libraries) to xdg-utils'
 * xdg-email and xdg-open.
 */
package org.jdesktop.jdic.desktop;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Opens URLs in the default browser and messages in the default mail client.
 */
public class Desktop
{
    private Desktop()
    {
    }

    /**
     * Seconds that xdg-email or xdg-open is given to fail; one still running then is showing the
     * message or page (with no desktop environment they wait for the program they start to end).
     */
    private static final int XDG_WAIT = 5;

    /**
     * Shows the URL in the desktop's default browser.
     */
    public static void browse(URL url) throws DesktopException
    {
        if (!isSupported(java.awt.Desktop.Action.BROWSE))
        {
            List<String> command = new ArrayList<String>();
            command.add("xdg-open");
            command.add(url.toString());
            run(command, "Cannot open a browser for " + url);
            return;
        }
        java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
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
     * "attach" fields, which mail clients that take attachments from mailto: links read. Where
     * java.awt.Desktop cannot mail, xdg-email is given the same fields; an empty address, subject
     * or body is left out (the user fills in the address).
     */
    public static void mail(Message msg) throws DesktopException
    {
        if (!isSupported(java.awt.Desktop.Action.MAIL))
        {
            List<String> command = new ArrayList<String>();
            command.add("xdg-email");
            if (msg.getSubject() != null && msg.getSubject().length() > 0)
            {
                command.add("--subject");
                command.add(msg.getSubject());
            }
            if (msg.getBody() != null && msg.getBody().length() > 0)
            {
                command.add("--body");
                command.add(msg.getBody());
            }
            for (String attachment : msg.getAttachments())
            {
                command.add("--attach");
                command.add(attachment);
            }
            for (String address : msg.getToAddrs())
            {
                if (address.length() > 0)
                {
                    command.add(address);
                }
            }
            run(command, "Cannot open a mail client");
            return;
        }
        java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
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

    private static boolean isSupported(java.awt.Desktop.Action action)
    {
        return java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(action);
    }

    /**
     * Runs the xdg-utils command; it failing to start, or ending with a non-zero status within
     * XDG_WAIT seconds, is the failure given.
     */
    private static void run(List<String> command, String failure) throws DesktopException
    {
        try
        {
            Process process = new ProcessBuilder(command).inheritIO().start();
            if (process.waitFor(XDG_WAIT, TimeUnit.SECONDS) && process.exitValue() != 0)
            {
                throw new DesktopException(failure + ": " + command.get(0) + " ended with status "
                        + process.exitValue());
            }
        }
        catch (IOException e)
        {
            throw new DesktopException(failure + ": cannot run " + command.get(0), e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new DesktopException(failure + ": interrupted", e);
        }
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
