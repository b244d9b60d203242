#!/bin/sh
# Stand-in for the recorder's CD burn script (run as ./burnCD.sh from the working directory):
# writes the image the same way as the DVD stand-in, burnDVD.sh beside it.
exec "$(dirname "$0")/burnDVD.sh"
