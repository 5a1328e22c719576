#!/usr/bin/env bash
# Runs a command (e.g. "mvn -B test") with the test network up, and removes it all at exit.
# Two network namespaces joined by a veth pair and nothing else: cfpv-app (192.168.77.1), where
# the test JVM runs (pom.xml's surefire jvm is tools/testnet-jvm/bin/java), and cfpv-dev, where the
# stand-in camera (192.168.77.2) and the stand-in update server (192.168.77.3, serving
# target/update-server) run. The stand-in remote controller runs in cfpv-app behind the
# pseudo-terminal target/rc-tty. The update server's host names map to 192.168.77.3 inside
# cfpv-app. No packet leaves the machine.
set -euo pipefail
cd "$(dirname "$0")/.."
APP=cfpv-app
DEV=cfpv-dev
PIDS=()

cleanup() {
  for pid in "${PIDS[@]:-}"; do [ -n "$pid" ] && kill "$pid" 2>/dev/null || true; done
  ip netns pids "$DEV" 2>/dev/null | xargs -r kill 2>/dev/null || true
  ip netns del "$APP" 2>/dev/null || true
  ip netns del "$DEV" 2>/dev/null || true
  rm -rf "/etc/netns/$APP"
}
cleanup
trap cleanup EXIT

ip netns add "$APP"
ip netns add "$DEV"
ip link add cfpv-a type veth peer name cfpv-d
ip link set cfpv-a netns "$APP"
ip link set cfpv-d netns "$DEV"
ip -n "$APP" addr add 192.168.77.1/24 dev cfpv-a
ip -n "$DEV" addr add 192.168.77.2/24 dev cfpv-d
ip -n "$DEV" addr add 192.168.77.3/24 dev cfpv-d
for ns in "$APP" "$DEV"; do ip -n "$ns" link set lo up; done
ip -n "$APP" link set cfpv-a up
ip -n "$DEV" link set cfpv-d up
mkdir -p "/etc/netns/$APP"
printf '127.0.0.1 localhost\n192.168.77.3 www.api.example update-server.example\n' > "/etc/netns/$APP/hosts"

mkdir -p target
ip netns exec "$DEV" python3 stubs/camera/standin_camera.py --bind 192.168.77.2 --model C12 \
  > target/standin-camera.log 2>&1 &
PIDS+=($!)
mkdir -p target/update-server
ip netns exec "$DEV" python3 stubs/http/standin_update_server.py --bind 192.168.77.3 --port 80 \
  --root target/update-server > target/standin-update-server.log 2>&1 &
PIDS+=($!)
ip netns exec "$APP" python3 stubs/rc/standin_rc.py --link target/rc-tty --model H12Pro \
  > target/standin-rc.log 2>&1 &
PIDS+=($!)
for _ in $(seq 50); do
  ip netns exec "$APP" bash -c 'exec 3<>/dev/tcp/192.168.77.2/7000 && exec 4<>/dev/tcp/127.0.0.1/7001' 2>/dev/null && break
  sleep 0.1
done

"$@"
