#!/bin/sh
# Sets the system time zone to $1 (e.g. Australia/Sydney) and records it in the clock file where the
# recorder reads it back: $CLOCK_CONFIG (server.sh sets it, as -Dclock.config), by default
# /etc/sysconfig/clock (run as ./trSetTimezone.sh <zone> from the working directory).
[ -f /usr/share/zoneinfo/"$1" ] || exit 1
ln -sf /usr/share/zoneinfo/"$1" /etc/localtime
echo "$1" > /etc/timezone
clock="${CLOCK_CONFIG:-/etc/sysconfig/clock}"
mkdir -p "$(dirname "$clock")"
echo "ZONE=\"$1\"" > "$clock"
