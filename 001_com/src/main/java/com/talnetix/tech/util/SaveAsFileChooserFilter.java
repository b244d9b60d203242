package com.talnetix.tech.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A very simple filter for the save as file chooser
 */

public class SaveAsFileChooserFilter extends FileFilter 
{
    public SaveAsFileChooserFilter( String extension,
                                    String description    ) 
    {
        ext = extension;
        this.description = description;
    }


    public String getExtension()
    {
        return ext;
    }


    public boolean accept(File file) 
    {
        // Directories always pass so the user can still browse into them.
        if ( file.isDirectory() ) 
        {
            return true;
        }
        String filename = file.getName();
        // A case-sensitive suffix test on ext exactly as given, so whether a dot must match
        // depends on the caller's ext.
        if ( filename.endsWith( ext ) ) 
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    /**
     * This routine is used because if a user types in a file name with a different extension 
     * an invalid filename is added tot he JFileChooser. If this has happened, it checks if the 
     * current extension is in the filename, adds it in and gets a new file corresponding to
     * the correctly named file
     */
    public File getFileWithExtension( File file )
    {
        File aFile = file;
        //If they have not included the extension we must check
        String fileName = file.getName();
        int index = fileName.indexOf( ext );
        // A name that lacks ext, or has it somewhere other than the end, gets ext appended;
        // "report" with ".csv" becomes "report.csv".
        if ( index < 0
           ||
             index != (  fileName.length()-ext.length() )
        )
        {
            //The index was less than zero or the extension was not at the end of string
            fileName += ext;
            //Create a new file with the filename 
            String parent = file.getParent();
            // With no parent, as for a bare name, File treats fileName alone as the path.
            aFile = new File( parent, fileName );
        }
        return aFile;
    }


    public String getDescription() 
    {
        return description;
    }
    
    
    private String ext;
    private String description;
    

}
