#!/usr/bin/env bash
# Starts a program in the MicroEmulator phone window with the server stand-in from stubs/.
#   ./start.sh p    program P (unnamed.WRAPPER)
#   ./start.sh d    program D (WRAPPER)
# Needs a display (DISPLAY set; under Xvfb where there is no screen).
set -eu
cd "$(dirname "$0")"
case "${1:-}" in
  p) midlet=unnamed.WRAPPER ;;
  d) midlet=WRAPPER ;;
  *) echo "usage: $0 p|d" >&2; exit 2 ;;
esac
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
coproc STUB { exec python3 stubs/server.py 0; }
trap 'kill $STUB_PID 2>/dev/null' EXIT
read -r port <&"${STUB[0]}"
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -cp "target/classes:levels/$1:$(cat target/classpath.txt)" \
  org.microemu.app.Main --appclassloader system "$midlet"
