#!/bin/sh
# Prints the state of the network interface $1 on one line (run as ./inetConfig.sh <dev> from the
# working directory; read by com.talnetix.os.NetworkInterfaceParser):
#   <device> <hwaddr> <bootproto> [<ipaddr> <netmask> <network> [<gateway>]]
# bootproto is dhcp for a leased address, otherwise static. Fails if there is no such interface.
dev=$1
[ -e /sys/class/net/"$dev" ] || exit 1
hwaddr=$(cat /sys/class/net/"$dev"/address)
line=$(ip -o -4 addr show dev "$dev" | head -n 1)
bootproto=static
case "$line" in *" dynamic "*) bootproto=dhcp ;; esac
set -- $line
if [ -z "$4" ]; then
  echo "$dev $hwaddr $bootproto"
  exit 0
fi
ipaddr=${4%/*}
bits=${4#*/}
dotted() {
  echo $(($1 >> 24 & 255)).$(($1 >> 16 & 255)).$(($1 >> 8 & 255)).$(($1 & 255))
}
mask=$(( (0xffffffff << (32 - bits)) & 0xffffffff ))
IFS=. read a b c d <<END
$ipaddr
END
network=$(( ((a << 24) | (b << 16) | (c << 8) | d) & mask ))
gateway=$(ip -4 route show default dev "$dev" | awk '{ print $3; exit }')
echo "$dev $hwaddr $bootproto $ipaddr $(dotted $mask) $(dotted $network) $gateway"
