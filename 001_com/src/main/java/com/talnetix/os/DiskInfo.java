package com.talnetix.os;

/**
 * Represents disk data. Examples:
 * sda sata 1:0:0:0 pass yes no
 * sdb sata 1:0:1:0 pass no no
 * sdc sata 1:0:1:0 pass yes yes
 * sdd usb 3:0:0:0 pass no no
 * sdc replica (/var/arror/totalrecall/replica/image.sys) 0:0:0:0 fail no no
 *  
 * 
 */
public class DiskInfo extends ProcessObject {

  public static final int TYPE_UNKNOWN = 0;

  public static final int TYPE_SATA = 1;

  public static final int TYPE_USB = 2;

  public static final int TYPE_REPLICA = 3;

  private String diskId; /* device: examples sda, sdb, sdc, etc. */

  /**
   * Holds one of the TYPE_ constants; an unrecognised type word gives TYPE_UNKNOWN.
   */
  private int diskType;

  private String scsiId; /* SCSI identifier */

  /**
   * Holds the fourth token of the line, which in the listing examples is the pass/fail word.
   */
  private String udev; /* udev value */

  /**
   * Bootable, healthy and raid flags are false when the source line left them out.
   */
  private boolean bootable; /* true if this disk is bootable */

  private boolean healthy; /* true if pass false if fail */

  private boolean inRaid; /* true if this disk is part of a raid */

  public DiskInfo(String diskId_, int diskType_, String scsiId_, String udev_, boolean healthy_, boolean bootable_,
          boolean inRaid_) {

    diskId = diskId_;
    diskType = diskType_;
    scsiId = scsiId_;
    udev = udev_;
    healthy = healthy_;
    bootable = bootable_;
    inRaid = inRaid_;

  }

  public String getDiskId() {
    return diskId;
  }

  /**
   * One of the TYPE_ constants.
   */
  public int getDiskType() {
    return diskType;
  }

  public String getScsiId() {
    return scsiId;
  }

  public String getUdev() {
    return udev;
  }

  public boolean isHealthy() {
    return healthy;
  }

  public boolean isBootable() {
    return bootable;
  }

  public boolean isInRaid() {
    return inRaid;
  }

}
