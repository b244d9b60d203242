package com.talnetix.os;

/**
 * Result of a command run by ProcessManager: the command line, the status (the exit value, or
 * -1 when the command failed to run or a parser found an error in its output), the output kept
 * by the parser and an error message. Parsers return subclasses that carry the parsed data.
 */
public class ProcessObject
{
    /**
     * 0 until a parser or ProcessManager sets it, so a parser that finds nothing wrong reports
     * success.
     */
    private int status = 0;

    private String command = null;

    private String output = null;

    /**
     * Null when no error was reported.
     */
    private String errorMessage = null;

    public ProcessObject()
    {
    }

    public ProcessObject(String command)
    {
        this.command = command;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public String getOutput()
    {
        return output;
    }

    public void setOutput(String output)
    {
        this.output = output;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
}
