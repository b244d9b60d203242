/*
 * Runs a background thread that connects over TCP to a status server, reads its status lines one
 * per line, and turns the ones that concern one extension into calls on a single
 * CallStatusListener. After the server closes the stream or a connect fails, run waits five
 * seconds and reconnects, until stopMonitoring sets the stopped flag. That flag is checked only
 * between lines and before sleeping, so a read that is waiting goes on until a line arrives or the
 * socket closes. Callbacks run on this monitor thread, not on the caller's thread.
 */
package com.talnetix.app.rodclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Thread that reads call status lines from a socket and notifies
 * the registered listener.
 * 
 */

public class CallStatusMonitor extends Thread
{
  private boolean stopped = false;
  private String ipAddress;
  private int port;
  private CallStatusListener listener;
  private String listenExtension;

  public CallStatusMonitor(String TRIPAddress, int TRbasePort, String extensionToListenFor)
  {
    setName("CallStatusMonitorThread");
    start();
    // Status lines are read from the port two above the base port (the one above is the RTSP
    // monitor's); a base of 10010 gives port 10012.
    port = TRbasePort +2;
    listenExtension = extensionToListenFor;
    ipAddress = TRIPAddress;
  }
  
  public void stopMonitoring()
  {
    stopped = true;
  }
  
  // Parses one comma separated status line and notifies the listener
  // when it concerns the monitored extension.
  private void processCallInfoLine(String line)
  {
    System.out.println("Line=" + line);
    // Null or empty lines, and any line read while no listener is registered, are dropped without
    // notice.
    if (line == null || line.length() == 0 || listener == null)
      return;

    if (line.equals("ExtensionSettingsChanged"))
    {
      listener.extensionSettingsChanged();
      return;
    }

    // String.split drops trailing empty strings, so a line that ends in commas can give fewer
    // fields than it seems to have and fail the length checks below.
    String bits[] = line.split(",");
    
    if (bits.length < 2)
      return;
    
    if (bits[0].equalsIgnoreCase("StartRecordCodeForExtensionEntered") && bits[1].equals(listenExtension))
    {
      listener.startRecordCodeEntered();
      return;
    } 
    if (bits[0].equalsIgnoreCase("StopRecordCodeForExtensionEntered") && bits[1].equals(listenExtension))
    {
      listener.stopRecordCodeEntered();
      return;
    } 
    if (bits.length < 8)
      return;
    
    // The extension may match either field 6 or field 7, and field 2 must not be Unknown or
    // Internal, ignoring case. With extension 103, a line whose field 2 is External and field 6 is
    // 103 passes, but the same line with Internal in field 2 is ignored.
    boolean isCallForMe = 
      ((null != bits[6] && !"".equals(bits[6]) && listenExtension.equals(bits[6])) ||
      (null != bits[7] && !"".equals(bits[7]) && listenExtension.equals(bits[7]))) && 
      !bits[2].equalsIgnoreCase("Unknown") &&
      !bits[2].equalsIgnoreCase("Internal");
    
    if (!isCallForMe)
      return;

    // UpdateCall also reports callStarted, so a listener can get callStarted several times for one
    // call.
    if (bits[0].equalsIgnoreCase("StartCall"))
      listener.callStarted();
      
    else if (bits[0].equalsIgnoreCase("UpdateCall"))
      listener.callStarted();
      
    else if (bits[0].equalsIgnoreCase("EndCall"))
    {
      // EndCall is reported only when field 13 is exactly "false". A line with fewer than 14
      // fields, or any other value there, gives no callback.
      if (bits.length >= 14 && bits[13].equals("false"))
        listener.callEnded();
    }      
  }    
  
  public void run()
  {
    Socket socket = null;
    BufferedReader rd = null;
    
    while (!stopped)
    {
      try
      {
        if (ipAddress == null || ipAddress.equals("0.0.0.0"))
        {
          // no usable address; wait before checking again
          try
          {
            if (!stopped) Thread.sleep(5000L);
            continue;
          } 
          catch (InterruptedException ignore) {}
        }
        
        InetAddress addr = InetAddress.getByName(ipAddress);        
        socket = new Socket(addr, port);
        try
        {
          rd = new BufferedReader(new InputStreamReader(socket.getInputStream()));         
          String str;
          // readLine returns null when the server closes the connection. The loop then falls
          // through to cleanup, the pause and a reconnect.
          while ((str = rd.readLine()) != null)
          {
            if (stopped)
              break;
            else
              processCallInfoLine(str);
          }                    
        } 
        catch (IOException e)
        {
          e.printStackTrace();
        }
      } 
      catch (UnknownHostException e)
      {
        e.printStackTrace();
      } 
      catch (IOException e)
      {
        // Only a failed resolve-free connect reports lostConnection here. UnknownHostException is
        // caught above and only printed. Read errors and a normal close by the server report
        // nothing.
        e.printStackTrace();
        if (listener != null)
          listener.lostConnection();
      }

      if (rd != null)  
      {
        try 
        {
          rd.close();
        } 
        catch (IOException e) 
        {
          e.printStackTrace();
        }
      }
      if (socket != null)  
      {
        try 
        {
          socket.close();
        } 
        catch (IOException e) 
        {
        }
      }
      
      try
      {
        // Five seconds pass between connection attempts, so a server that is down is retried at
        // that rate.
        if (!stopped) Thread.sleep(5000L);
      } 
      catch (InterruptedException ignore) {}
        
    }
  }
  /**
   * Only one listener is held, and a later call replaces the earlier one.
   */
  public void addCallStatusListener(CallStatusListener listener)
  {
    this.listener = listener;
  }

  /**
   * Demo: a base port of 10010 makes it read from port 10012 and print events for extension 103.
   */
  public static void main(String[] args)
  {
    CallStatusMonitor mon = new CallStatusMonitor("10.1.1.10", 10010, "103");
    mon.addCallStatusListener(new CallStatusListener()
    {
      public void callStarted()
      {
        System.out.println("Call Started");
      }
      public void callEnded()
      {
        System.out.println("Call Ended");
      }

      public void extensionSettingsChanged()
      {
        System.out.println("Line Settings Changed");        
      }

      public void lostConnection()
      {
        System.out.println("Lost Connection");
      }

      public void startRecordCodeEntered()
      {
        System.out.println("Start Record Code Entered");
      }

      public void stopRecordCodeEntered()
      {
        System.out.println("Stop Record Code Entered");
      }      
    });
  }
}
