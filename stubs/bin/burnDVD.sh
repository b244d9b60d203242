#!/bin/sh
# Stand-in for the recorder's DVD burn script (run as ./burnDVD.sh from the working directory
# after the archiver wrote the image's path list /var/archiver/image/CDPathList, one
# "<path on disc>=<local file>" line each). Writes the image onto the disc, which is the
# directory $DVD_DIR (by default the drive's mount point /media/dvd).
disc="${DVD_DIR:-/media/dvd}"
list="${CD_PATH_LIST:-/var/archiver/image/CDPathList}"
[ -d "$disc" ] && [ -f "$list" ] || exit 1
while IFS= read -r line; do
  name="${line%%=*}"
  file="${line#*=}"
  mkdir -p "$disc/$(dirname "$name")" && cp "$file" "$disc/$name" || exit 1
done < "$list"
exit 0
