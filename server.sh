#!/usr/bin/env bash
# Starts the recorder server (TRLanServer, or the main class given second, e.g. the embedded front
# panel, which runs the recorder in the same JVM) in its working directory, run/server (or the one
# given),
# which is prepared from 001_com/src/main/dist/server on the first start. The RMI address there is
# set to 127.0.0.1 by tmp/xml/RemoteManagerSettings.xml. The device stand-ins of stubs/bin are
# copied there too. The host's configuration files that the recorder reads and writes (time zone,
# network, interfaces, DNS, NTP, share credentials) are those under etc/ in the working directory,
# not the machine's /etc. When the program ends after a restart (RecorderApp.shutdown(true) leaves
# tmp/RESTART), it is started again, as the recorder host's start-up script does; Ctrl-C or SIGTERM
# stop it.
root="$(cd "$(dirname "$0")" && pwd)"
dir="${1:-$root/run/server}"
main="${2:-com.talnetix.app.server.TRLanServer}"
if [ ! -d "$dir" ]; then
  mkdir -p "$dir"
  cp -r "$root/001_com/src/main/dist/server/." "$dir/"
  cp "$root/stubs/bin/"* "$dir/"
fi
cd "$dir"
# the device stand-ins (mount, disc burning) come first on the PATH
export PATH="$root/stubs/bin:$PATH"
# trSetTimezone.sh records the zone in the same clock file
export CLOCK_CONFIG=etc/sysconfig/clock
etc="-Dclock.config=$CLOCK_CONFIG -Dnetwork.config=etc/sysconfig/network \
 -Dethernet.config=etc/sysconfig/network-scripts/ifcfg- -Dethernet.route=etc/sysconfig/network-scripts/route- \
 -Dethernet.rule=etc/sysconfig/network-scripts/rule- -Ddns.config=etc/resolv.conf -Dntp.config=etc/ntp.conf \
 -Dcredentials.config=etc/smbcredentials"
trap 'kill $pid 2>/dev/null' INT TERM
while :; do
  JAVA_OPTS="-Djava.security.policy=server.policy $etc ${JAVA_OPTS:-}" bash "$root/run.sh" "$main" <&0 &
  pid=$!
  # a signal ends the first wait; the second waits for the program to end
  wait $pid
  wait $pid
  status=$?
  [ -f tmp/RESTART ] || exit $status
  rm tmp/RESTART
done
