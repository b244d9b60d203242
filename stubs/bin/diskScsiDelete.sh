#!/bin/sh
# Stand-in for the recorder's SCSI device removal script (run as ./diskScsiDelete.sh <udev> from the
# working directory). The replica disk here is a directory (see diskList.sh), which has no SCSI
# device to remove: it stays listed while the directory exists.
exit 0
