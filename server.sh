#!/usr/bin/env bash
# Starts the recorder server (TRLanServer, or the main class given second, e.g. the embedded front
# panel, which runs the recorder in the same JVM) in its working directory, run/server (or the one
# given),
# which is prepared from 001_com/src/main/dist/server on the first start. The RMI address there is
# set to 127.0.0.1 by tmp/xml/RemoteManagerSettings.xml. The device stand-ins of stubs/bin are
# copied there too.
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
JAVA_OPTS="-Djava.security.policy=server.policy ${JAVA_OPTS:-}" exec bash "$root/run.sh" "$main"
