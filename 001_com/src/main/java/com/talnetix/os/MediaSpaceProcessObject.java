/*
 * Carries the result of MediaSpaceParser: a media type word and three block counts. All values are
 * fixed in the constructor and only read afterwards.
 */
package com.talnetix.os;

public class MediaSpaceProcessObject extends ProcessObject { 

    private String mediaType;
    /**
     * Counts are exactly as parsed; a field is 0 where its token was not a number.
     */
    private int usedBlocks;
    private int freeBlocks;
    private int totalBlocks;
    
    public MediaSpaceProcessObject(String mediaType, int usedBlocks, int freeBlocks, int totalBlocks)
    {
        this.mediaType = mediaType;
        this.usedBlocks = usedBlocks;
        this.freeBlocks = freeBlocks;
        this.totalBlocks = totalBlocks;
    }
    
    public String getMediaType()
    {
        return this.mediaType;
    }
    
    public int getUsedBlocks()
    {
        return this.usedBlocks;
    }
    
    public int getFreeBlocks()
    {
        return this.freeBlocks;
    }
    
    public int getTotalBlocks()
    {
        return this.totalBlocks;
    }
    
}
