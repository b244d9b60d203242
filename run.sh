#!/usr/bin/env bash
# Starts a program of the build: bash run.sh <main class> [args...]
# Runs in the current directory, with the dependency jars that `mvn install` copied to 001_com/target/lib.
root="$(cd "$(dirname "$0")" && pwd)"
cp="$root/001_com/target/classes:$root/002_dorlatro/target/classes:$root/stubs/target/classes:$root/001_com/target/lib/*:/usr/share/java/jspeex.jar"
exec java ${JAVA_OPTS:-} -Djava.library.path="$root/stubs/target/native" -cp "$cp" "$@"
