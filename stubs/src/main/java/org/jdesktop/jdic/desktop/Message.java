/*
 * Stand-in for JDIC (JDesktop Integration Components, org.jdesktop.jdic), which no registry serves.
 * Only the members the project calls; the desktop work is handed on to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail message to be opened in the desktop mail client by Desktop.mail: recipients, subject,
 * body and attached files.
 */
public class Message
{
    private List<String> toAddrs = new ArrayList<String>();

    private String subject;

    private String body;

    private List<String> attachments = new ArrayList<String>();

    public void setToAddrs(List toAddrs)
    {
        this.toAddrs = new ArrayList<String>();
        for (Object addr : toAddrs)
        {
            this.toAddrs.add(String.valueOf(addr));
        }
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    /**
     * @param attachments file paths
     * @throws IOException if one of the files does not exist or cannot be read
     */
    public void setAttachments(List attachments) throws IOException
    {
        List<String> files = new ArrayList<String>();
        for (Object attachment : attachments)
        {
            File file = new File(String.valueOf(attachment));
            if (!file.isFile() || !file.canRead())
            {
                throw new IOException("Cannot read attachment " + file.getPath());
            }
            files.add(file.getAbsolutePath());
        }
        this.attachments = files;
    }

    List<String> getToAddrs()
    {
        return toAddrs;
    }

    String getSubject()
    {
        return subject;
    }

    String getBody()
    {
        return body;
    }

    List<String> getAttachments()
    {
        return attachments;
    }
}
