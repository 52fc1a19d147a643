#!/usr/bin/env bash
# The README's test command: starts the course server stand-in (stubs/server), builds and runs all
# tests with Maven, then stops the server. Exits with Maven's status.
set -uo pipefail
cd "$(dirname "$0")/.."
rm -rf target/server/state
bash stubs/server/start.sh target/server || exit 1
mvn -B test "$@"
rc=$?
bash stubs/server/stop.sh target/server
exit $rc
