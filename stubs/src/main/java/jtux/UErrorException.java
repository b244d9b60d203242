/*
 * Stand-in for jtux (M. Rochkind's JNI "Java-to-UNIX" library), which no registry serves.
 * Only the members the project calls; the real work is done with java.nio.file.
 */
package jtux;

/**
 * Thrown when a UNIX file call fails.
 */
public class UErrorException extends Exception
{
    public UErrorException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
