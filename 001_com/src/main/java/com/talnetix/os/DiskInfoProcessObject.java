package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents data pertaining to hard disks. Examples:
 * sda sata 1:0:0:0 pass
 * sdb sata 1:0:1:0 pass
 * 
 * Note each line of the original data maps to a DiskInfo
 */
public class DiskInfoProcessObject extends ProcessObject {

    /**
     * Entries keep the order of the source lines and the live list is handed out by the getter.
     */
    private List diskInfoList = new ArrayList();

    public DiskInfoProcessObject() {

    }

    /**
     * Add a DiskInfo
     * 
     * @param di
     */
    public void add(DiskInfo di) {
        diskInfoList.add(di);
    }

    /**
     * Will be a List of DiskInfo objects
     * 
     * @return
     */
    public List getDiskInfoList() {
        return diskInfoList;
    }

} // end class
