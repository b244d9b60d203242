#!/bin/sh
# Sets the system time to $1, given as MMDDhhmmYYYY.ss, and writes it to the hardware clock (run
# as ./trSetDate.sh <date> from the working directory).
date "$1" > /dev/null || exit 1
hwclock --systohc
