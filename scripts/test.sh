#!/usr/bin/env bash
# The README's test command: starts the course server stand-in (stubs/server) afresh (a server left
# running is stopped first, then its state cleared), builds and runs all tests with Maven, then
# stops the server, also on failure or Ctrl-C. Exits with Maven's status.
set -uo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/stop.sh target/server
rm -rf target/server/state
trap 'bash stubs/server/stop.sh target/server' EXIT
bash stubs/server/start.sh target/server || exit 1
mvn -B test "$@"
