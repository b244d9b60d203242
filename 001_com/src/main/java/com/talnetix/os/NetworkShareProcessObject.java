package com.talnetix.os;

/**
 * Space on a mounted share as reported by df, in 1K blocks.
 */
public class NetworkShareProcessObject extends ProcessObject
{
    private long usedSpace = 0;
    private long freeSpace = 0;

    public NetworkShareProcessObject()
    {
    }

    public long getUsedSpace()
    {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace)
    {
        this.usedSpace = usedSpace;
    }

    public long getFreeSpace()
    {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace)
    {
        this.freeSpace = freeSpace;
    }

    /**
     * Used plus available space; the blocks df keeps reserved for root are not counted.
     */
    public long getTotalSpace()
    {
        return usedSpace + freeSpace;
    }
}
