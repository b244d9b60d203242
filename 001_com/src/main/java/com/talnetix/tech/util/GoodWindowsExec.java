package com.talnetix.tech.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/** Wrapper to allow you to exec commands on a windows system */
public class GoodWindowsExec {


    /** Return the output from the last execed command. Can be used for generating return information */
    public String getLastOutput()
    {
        return lastOutput;
    }


    public void setTempFileDir(String tmpFileDir)
    {
        tempFileDir = tmpFileDir;
    }


    /** run a command on the system.

       @param cmd system command to execute
       @return exit code of the command
     */
    public int exec(String cmd) throws IOException
    {

        // With no file name, the output is kept only in memory for getLastOutput.
        return execAndRedirectOutput(cmd, null);
    }



    /** run a command on the system, directing the output to a file.  Wait for the
            program to finish before returning.
        <p>
        When the call finishes, it means the output from this cmd is in the specified file and also available using the
        getLastOutput() call.  If you want just the output, you should use the "exec" method.
       @param command system command to execute
        @param fileName file to receive output.  The file will be overwritten without warning
       @return exit code of the command, if it is available
    */
    public int execAndRedirectOutput(String command, String fileName) throws IOException
    {
        // Windows 95 and 98 are matched by exact name; any other OS name uses cmd.exe.
        String osName = System.getProperty( "os.name" );
        System.out.println(osName);
        String[] cmd = new String[3];

        //Execute the command using a program selected depending on the OS
        if (!osName.equals( "Windows 95") && !osName.equals("Windows 98"))
        {
            // cmd.exe /C takes the whole command as one string, so built-in commands such as dir
            // work.
            cmd[0] = "cmd.exe" ;
            cmd[1] = "/C" ;
            cmd[2] = command;
        }
        else if ( osName.equals( "Windows 95" ) || osName.equals("Windows 98"))
        {
            // command.com runs a batch file instead of the raw string. mycmd.bat in tempFileDir is
            // overwritten on each call, so setTempFileDir must be called first on these systems.
            String fName = tempFileDir + File.separator + "mycmd.bat";
            BufferedWriter out = new BufferedWriter(new FileWriter(fName, false));
            out.write(command);
            out.close();
            cmd[0] = "command.com" ;
            cmd[1] = "/C" ;
            cmd[2] = fName;
        }


       Runtime rt = Runtime.getRuntime();

       System.out.println("Execing " + cmd[0] + " " + cmd[1] + " " + cmd[2]);

       // Both output streams are drained on their own threads below, so the child cannot block on
       // a full pipe.
       Process proc = rt.exec(cmd);

       // any error message?
       StreamGobbler errorGobbler = new
               StreamGobbler(proc.getErrorStream(), "ERROR");

       // any output?
       StreamGobbler outputGobbler;
       if (fileName == null)
       {
           outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
       }
       else
       {
           // Overwrites fileName. The stream is handed to the gobbler.
           FileOutputStream fos = new FileOutputStream(fileName);
           outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT", fos);
       }

       if (osName.equals( "Windows 95" ) || osName.equals("Windows 98"))
       {
           outputGobbler.setSkipLines(true);
       }


       // kick them off
       errorGobbler.start();
       outputGobbler.start();

       // wait for the process and for its output to be collected
       int exitVal = -1;
       try
       {
           exitVal = proc.waitFor();
           // waitFor only means the process has ended. This polls every 100 ms until the gobbler
           // has read everything, so getOutput has all the text.
           while (outputGobbler.isRunning()) {
               Thread.sleep(100);
           }
           // Leading and trailing whitespace is trimmed, including the final line break.
           lastOutput = outputGobbler.getOutput().trim();
       }
       catch (InterruptedException e)
       {
          e.printStackTrace();
       }
       System.out.println("ExitValue: " + exitVal);

       return exitVal;
    }

    private String lastOutput;
    private String tempFileDir;



    /** test harness only */
    public static void main(String [] args) throws IOException
   {
       GoodWindowsExec exec = new GoodWindowsExec();
       exec.setTempFileDir("c:\\Data");
       exec.execAndRedirectOutput("dir c:\\var\\calls\\*.trc /S /B /A-D", "trcFiles.txt");
       exec.exec("lines trcFiles.txt");
       System.out.println("Num Lines=" + exec.getLastOutput());
   }

}
