#!/bin/sh
# Stand-in for the recorder's disc drive query (run as ./getMediaInfo.sh from the working
# directory; output read by com.talnetix.os.MediaInfoParser). The drive holds a disc while the
# disc directory exists: $DVD_DIR, by default the drive's mount point /media/dvd. The disc is an
# appendable DVD-R with the writable size of a blank 4.7 GB disc.
if [ ! -d "${DVD_DIR:-/media/dvd}" ]; then
  echo "No disk present"
  exit 0
fi
echo "Mounted media type: DVD-R"
echo "number of sessions: 1"
echo "Remaining writable size: 2295104"
exit 0
