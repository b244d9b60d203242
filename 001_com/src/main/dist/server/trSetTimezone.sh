#!/bin/sh
# Sets the system time zone to $1 (e.g. Australia/Sydney) and records it in /etc/sysconfig/clock,
# where the recorder reads it back (run as ./trSetTimezone.sh <zone> from the working directory).
[ -f /usr/share/zoneinfo/"$1" ] || exit 1
ln -sf /usr/share/zoneinfo/"$1" /etc/localtime
echo "$1" > /etc/timezone
mkdir -p /etc/sysconfig
echo "ZONE=\"$1\"" > /etc/sysconfig/clock
