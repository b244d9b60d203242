#!/bin/sh
# Stand-in for the recorder's disk listing script (run as ./diskList.sh from the working
# directory; lines "<disk> <sata|replica|usb> <scsi id> <udev> [pass|fail yes|no [yes|no]]").
# The only extra disk here is the replica disk, a directory: $TR_DISKS/TRVRARCHIVE (TR_DISKS
# defaults to "disks" in the working directory); it is listed while that directory exists.
if [ -d "${TR_DISKS:-disks}/TRVRARCHIVE" ]; then
  echo "sdr replica 9:0:0:0 9:0:0:0 pass no no"
fi
exit 0
