#!/usr/bin/env bash
# Starts a client program (remote manager, supervisor, record-on-demand tray, tools) in its working
# directory, run/client, which is prepared from 001_com/src/main/dist/client on the first start.
# Usage: bash client.sh <main class> [args...]   (Swing programs need DISPLAY)
root="$(cd "$(dirname "$0")" && pwd)"
dir="$root/run/client"
if [ ! -d "$dir" ]; then
  mkdir -p "$dir/tmp/xml"
  cp -r "$root/001_com/src/main/dist/client/." "$dir/"
fi
cd "$dir"
JAVA_OPTS="-Djava.security.policy=client.policy ${JAVA_OPTS:-}" exec bash "$root/run.sh" "$@"
