/*
 * Dumps a TRC file as text in three sections: the header, each page, and each packet of each page.
 * print writes the dump to a file named after the input plus .txt, then repeats it on standard
 * output, and each section opens the TRC file anew. main is an interactive loop that asks for file
 * names and dumps each one.
 */
package com.dorlatro.file.trc;

import com.dorlatro.file.TrcFileUtility;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class TrcDumpUtility
{
    private static void print(String buf, PrintStream out)
    {
        out.println(buf);
        return;
    }

    /**
     * A name that TrcFileUtility.isV3TrcFile rejects raises IllegalArgumentException before
     * anything is created. For calls.trc the dump goes to calls.trc.txt, which PrintStream creates
     * or truncates; if that file cannot be opened, the stack trace is printed and nothing is
     * dumped.
     */
    public static void print(String trcFileName)
    {
        if (!TrcFileUtility.isV3TrcFile(trcFileName))
            throw new IllegalArgumentException("Specify a TRC file");
        
        PrintStream fout = null;
        try {
            fout = new PrintStream(trcFileName+".txt");
        } 
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        
        print("TRC file: "+trcFileName, fout);
        print("Header  ==========", fout);
        printHeader(trcFileName, fout);
        print("Pages   ==========", fout);
        printPages(trcFileName, fout);
        print("Packets ==========", fout);
        printPackets(trcFileName, fout);
        
        // The file copy is closed and complete before the console pass begins.
        fout.close();
        
        print("TRC file: "+trcFileName, System.out);
        print("Header  ==========", System.out);
        printHeader(trcFileName, System.out);
        print("Pages   ==========", System.out);
        printPages(trcFileName, System.out);
        print("Packets ==========", System.out);
        printPackets(trcFileName, System.out);
        
        return;
    }
    
    /**
     * A header read error is only printed as a stack trace, so print still goes on to the page
     * section.
     */
    public static void printHeader(String trcFileName, PrintStream out)
    {
        if (!TrcFileUtility.isV3TrcFile(trcFileName))
            throw new IllegalArgumentException("Specify a TRC file");
        
        try {
            TrcFileHeader fh = TrcFileUtility.getHeader(trcFileName);
            print(fh.toString(), out);
        } 
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return;
    }
    
    public static void printPages(String trcFileName, PrintStream out)
    {
        if (!TrcFileUtility.isV3TrcFile(trcFileName))
            throw new IllegalArgumentException("Specify a TRC file");
        
        TrcFileReader tfr = null;
        try {
            tfr = new TrcFileReader(new File(trcFileName));
        } 
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
        // TrcChecksumException has to be caught before IOException, its superclass, or the later
        // clause would not compile. Either error only prints a stack trace, pages printed before
        // it stay in the output, and the finally closes the reader on every path.
        try {
            TrcFilePage page = null;
            // reading stops when the end of the file raises an EOFException
            while (true) {
                page = tfr.getPage();
                print(page.toString(), out);
            }
        } 
        catch (EOFException e) {
        }
        catch (TrcChecksumException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            tfr.close();
        }
        
        return;
    }
    
    public static void printPackets(String trcFileName, PrintStream out)
    {
        if (!TrcFileUtility.isV3TrcFile(trcFileName))
            throw new IllegalArgumentException("Specify a TRC file");
        
        TrcFileReader tfr = null;
        try {
            tfr = new TrcFileReader(new File(trcFileName));
        } 
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
        try {
            TrcFilePage page = null;
            // reading stops when the end of the file raises an EOFException
            while (true) {
                page = tfr.getPage();
                TrcFilePacket packet = null;
                // Each page's packets are drained until getPacket returns null, and then the next
                // page is read.
                while ((packet = page.getPacket()) != null) {
                    print(packet.toString(), out);
                }
            }
        } 
        catch (EOFException e) {
        }
        catch (TrcChecksumException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            tfr.close();
        }
        
        return;
    }
    
    /**
     * Blank lines are skipped, and q or end of input stops the loop. Any exception from a dump,
     * including IllegalArgumentException for a rejected name, is printed and also ends the loop.
     */
    public static void main(String[] args)
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        
        while (true) {
            System.out.print("TRC file name:> ");
            try {
                String i = br.readLine();
                if (i == null)
                    break;
                else if ("".compareTo(i)==0) {
                    // nothing to do
                }
                else if ("q".compareTo(i) == 0)
                    break;
                else {
                    print(i);
                }
            } 
            catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        
        // Closing br also closes System.in beneath it; a failure here is ignored.
        try {br.close();} 
        catch (IOException e) {}
        
        System.out.println("\nBye");
        
        return;
    }
}
