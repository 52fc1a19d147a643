#!/usr/bin/env bash
# The README's start command: starts the course server stand-in (stubs/server; a server left
# running is stopped first), then the app under Robolectric as Android starts it
# (src/test/java/com/zenrozo/procoding/AppLauncher.java: the manifest's launcher activity, the main
# looper run until procodinghome shows), prints the screen reached and its texts, then stops the
# server, also on failure or Ctrl-C. Extra arguments go to Maven (for example -o).
set -uo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/stop.sh target/server
trap 'bash stubs/server/stop.sh target/server' EXIT
bash stubs/server/start.sh target/server || exit 1
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
