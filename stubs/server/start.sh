#!/usr/bin/env bash
# Starts the stand-in for the app's 21 ".example" servers (CourseServer.java, SERVER.md A-N).
# Usage: stubs/server/start.sh [outdir]   (default: target/server, relative to the repo root)
# Makes in <outdir>, at run time: a key pair and self-signed certificate for all 21 host names
# (server.p12), a trust store holding that certificate for the app's JVM (truststore.p12), a hosts
# file for -Djdk.net.hosts.file (hosts), the server's state folder (state/), its log (server.log) and
# pid (server.pid). Then starts the server in the background and waits until it accepts connections.
# Env: ADDR (loopback address, default 127.0.0.1), PORT (default 443), STORE_PASS (default "changeit"), DATA_DIR (default stubs/data).
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
repo="$(cd "$here/../.." && pwd)"
out="${1:-$repo/target/server}"
mkdir -p "$out"
out="$(cd "$out" && pwd)"
port="${PORT:-443}"
addr="${ADDR:-127.0.0.1}"
pass="${STORE_PASS:-changeit}"
data="${DATA_DIR:-$repo/stubs/data}"

hosts=(api.example backend.example billing.example cdn.example courses.example media.example
  support.example www.app-vendor.example www.billing-host.example www.billing.example
  www.content-host.example www.content.example www.coursehost.example www.coursehub.example
  www.learnsite.example www.lessons-server.example www.lessons.example www.support.example
  www.tutorials.example www.vendor-host.example www.vendor.example)

if [ -f "$out/server.pid" ] && kill -0 "$(cat "$out/server.pid")" 2>/dev/null; then
  echo "server already running, pid $(cat "$out/server.pid")"
  exit 0
fi

# Hosts file: every name on the server's address.
: > "$out/hosts"
for h in "${hosts[@]}"; do echo "$addr $h" >> "$out/hosts"; done
echo "$addr localhost" >> "$out/hosts"

# Key pair + self-signed certificate (made fresh when missing), and the trust store.
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.p12" ]; then
  rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
  san="dns:localhost,ip:$addr"
  for h in "${hosts[@]}"; do san="$san,dns:$h"; done
  keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.coursehost.example, O=course server stand-in" -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore "$out/server.p12" -storetype PKCS12 \
    -storepass "$pass" -file "$out/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias courseserver -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass" >/dev/null 2>&1
fi

mkdir -p "$out/state"
nohup java "$here/CourseServer.java" "$out/server.p12" "$pass" "$data" "$out/state" "$port" "$addr" \
  >> "$out/server.log" 2>&1 < /dev/null &
echo $! > "$out/server.pid"

# Wait (up to 60 s) until the port accepts connections.
for _ in $(seq 1 120); do
  if ! kill -0 "$(cat "$out/server.pid")" 2>/dev/null; then
    echo "server exited; see $out/server.log" >&2
    tail -n 20 "$out/server.log" >&2 || true
    rm -f "$out/server.pid"
    exit 1
  fi
  if (exec 3<>"/dev/tcp/$addr/$port") 2>/dev/null; then
    echo "server up on $addr:$port, pid $(cat "$out/server.pid"), files in $out"
    exit 0
  fi
  sleep 0.5
done
echo "server did not start listening within 60 s; see $out/server.log" >&2
exit 1
