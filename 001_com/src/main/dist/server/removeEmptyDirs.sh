#!/bin/sh
# Removes the empty recording directories under /var/calls (run as ./removeEmptyDirs.sh from the
# working directory).
[ -d /var/calls ] || exit 0
find /var/calls -mindepth 1 -type d -empty -delete
