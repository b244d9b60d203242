#!/bin/sh
# Lists every recording meta data file (*.TRC) under the directory $1 into tmp/trcFiles.txt, one
# path a line, and prints how many there are (run as ./findAllTRCFiles.sh <dir> from the working
# directory; the database rebuilders read the list).
find "$1" -type f -name '*.TRC' > tmp/trcFiles.txt 2> /dev/null
wc -l < tmp/trcFiles.txt
