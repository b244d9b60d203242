#!/bin/sh
# Erases every recording (run as ./removeAllCalls.sh from the working directory): removes
# everything under the recordings directory /var/calls.
[ -d /var/calls ] || exit 0
find /var/calls -mindepth 1 -delete
