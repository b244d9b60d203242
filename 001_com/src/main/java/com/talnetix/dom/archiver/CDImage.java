/*
 * Builds a path-list file in which each line is written as "name=fullPath". The constructor starts
 * the file empty, each add method appends one line, and close must come last so the buffered lines
 * reach the file. Databases and log files are named by their base file name, and recordings by
 * their path below "/var/calls/".
 */
package com.talnetix.dom.archiver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CDImage
{
  /**
   * Any existing file is removed and the writer opens in non-append mode, so the list always
   * starts empty.
   */
  public CDImage(String imageFile)
    throws IOException
  {
    File file = new File(imageFile);
    if (file.exists())
      file.delete();

    out = new BufferedWriter(new FileWriter(imageFile, false));
  }

  public void addDatabase(String dbFileName)
    throws IOException
  {
    File dbFile = new File(dbFileName);
    out.write(dbFile.getName() + "=" + dbFileName);
    out.newLine();
  }

  public void addLogFile(String logFileName)
    throws IOException
  {
    File logFile = new File(logFileName);
    out.write(logFile.getName() + "=" + logFileName);
    out.newLine();
  }

  /**
   * The first "/var/calls/" is stripped to form the name, so "/var/calls/20031104/0/071120.TRC"
   * becomes the line "20031104/0/071120.TRC=/var/calls/20031104/0/071120.TRC".
   */
  public void addRecording(String file)
    throws IOException
  {
    String shortName = file.replaceFirst("/var/calls/", "");
    out.write(shortName);
    out.write("=");
    out.write(file);
    out.newLine();
  }

  /**
   * Lines sit in the buffer until this call, so a list that is never closed may be incomplete on
   * disk.
   */
  public void close()
    throws IOException
  {
    out.close();
  }

  public static void main(String[] args)
    throws IOException
  {
    CDImage image = new CDImage("foo");
    image.addDatabase("/var/archive/image/archDB");
    image.addLogFile("/var/archive/image/systemJ.cry");
    image.addLogFile("/var/archive/image/systemC.cry");
    image.addRecording("/var/calls/20031104/0/071120.TRC");
    image.close();
  }

  private BufferedWriter out;
}
