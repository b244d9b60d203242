package com.talnetix.tech.util;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and files with one of the added extensions,
 * compared without regard to case.
 */
public class SimpleFileChooserFilter extends FileFilter
{
    public SimpleFileChooserFilter()
    {
    }


    /** @param extension extension without the dot, e.g. "xml" */
    public void addExtension(String extension)
    {
        extensions.add(extension.toLowerCase());
    }


    public void setDescription(String description)
    {
        this.description = description;
    }


    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            return true;
        }
        String filename = file.getName().toLowerCase();
        for (int i = 0; i < extensions.size(); i++)
        {
            if (filename.endsWith("." + extensions.get(i)))
            {
                return true;
            }
        }
        return false;
    }


    public String getDescription()
    {
        return description;
    }


    private ArrayList extensions = new ArrayList();
    private String description = "";
}
