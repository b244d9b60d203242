#!/bin/sh
# Stand-in for the recorder's NTFS repair script (run as ./diskNtfsFix.sh <label> from the working
# directory). The replica disk here is the directory disks/<label>, not an NTFS file system, and a
# read-only directory cannot be repaired: it says so and fails, so the replica stays read only.
echo "diskNtfsFix.sh: ${TR_DISKS:-disks}/$1 is a directory, not an NTFS file system: nothing to repair" >&2
exit 1
