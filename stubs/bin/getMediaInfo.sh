#!/bin/sh
# Stand-in for the recorder's disc drive query (run as ./getMediaInfo.sh from the working
# directory; output read by com.talnetix.os.MediaInfoParser). The drive holds a disc while the
# disc directory exists: $DVD_DIR, by default the drive's mount point /media/dvd. The disc is an
# appendable DVD-R of CAPACITY 2048-byte blocks (that of a blank 4.7 GB disc); the remaining
# writable size is what the disc directory's files leave of it, in the same blocks.
CAPACITY=2295104
disc="${DVD_DIR:-/media/dvd}"
if [ ! -d "$disc" ]; then
  echo "No disk present"
  exit 0
fi
echo "Mounted media type: DVD-R"
echo "number of sessions: 1"
# each file takes whole blocks
used=$(find "$disc" -type f -printf '%s\n' | awk '{ n += int(($1 + 2047) / 2048) } END { print n + 0 }')
remaining=$((CAPACITY - used))
[ $remaining -gt 0 ] || remaining=0
echo "Remaining writable size: $remaining"
exit 0
