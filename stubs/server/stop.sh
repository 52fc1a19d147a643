#!/usr/bin/env bash
# Stops the course server stand-in started by start.sh (CourseServer.java), by the pid it wrote.
# Usage: stubs/server/stop.sh [outdir]   (default: target/server)
set -uo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
out="${1:-$here/../../target/server}"
pidfile="$out/server.pid"
if [ ! -f "$pidfile" ]; then echo "no server pid file in $out"; exit 0; fi
pid="$(cat "$pidfile")"
if kill -0 "$pid" 2>/dev/null; then
  kill "$pid"
  for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  echo "server stopped (pid $pid)"
else
  echo "server (pid $pid) was not running"
fi
rm -f "$pidfile"
