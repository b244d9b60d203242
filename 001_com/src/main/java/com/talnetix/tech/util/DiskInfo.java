package com.talnetix.tech.util;

import java.io.File;

/**
 * Capacity figures of a drive or file system, e.g. "C:" or "/var/calls", in kilobytes.
 * A path that does not exist reports 0 for everything.
 */
public class DiskInfo
{
    /** @return total size in KB */
    public static int getCapacity(String drive)
    {
        return (int) Math.min(new File(drive).getTotalSpace() / 1024, Integer.MAX_VALUE);
    }


    /** @return space left in KB */
    public static int getRemaining(String drive)
    {
        return (int) Math.min(new File(drive).getUsableSpace() / 1024, Integer.MAX_VALUE);
    }


    /** @return percentage of the drive in use, rounded */
    public static int percentFull(String drive)
    {
        File file = new File(drive);
        long total = file.getTotalSpace();
        if (total == 0)
        {
            return 0;
        }
        return (int) ((total - file.getUsableSpace()) * 100.0 / total + 0.5);
    }
}
