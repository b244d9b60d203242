package com.talnetix.os;

/**
 * Parser for the output of mount. A failed mount exits with a non-zero status and its error
 * stream becomes the error message; a "mount error" line in the output (as mount.cifs prints)
 * also marks the mount as failed.
 */
public class MountShareParser extends SimpleProcessParser
{
    public static final String MOUNT_ERROR = "mount error";

    public MountShareParser()
    {
        super();
        setErrorString(MOUNT_ERROR);
    }
}
