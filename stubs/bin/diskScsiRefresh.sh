#!/bin/sh
# Stand-in for the recorder's SCSI rescan script (run as ./diskScsiRefresh.sh from the working
# directory). The replica disk here is a directory (see diskList.sh), so there is no bus to rescan:
# it is listed as soon as the directory exists.
exit 0
