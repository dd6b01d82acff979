#!/bin/bash
# Proxy servers for the inet.proxy tests, on loopback: microsocks (SOCKS5) without login on 1080 and with
# login (user/secret) on 1081, dante (SOCKS4) on 1082, tinyproxy (HTTP CONNECT) on 8888.
# Run as root; safe to run again (a server whose port is already open is left alone).
set -euo pipefail
dir=/tmp/proxy-ci
mkdir -p "$dir"

if ! command -v microsocks >/dev/null || ! command -v danted >/dev/null || ! command -v tinyproxy >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq microsocks dante-server tinyproxy >/dev/null
fi

open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

start() { # port command...
  local port=$1; shift
  if ! open "$port"; then
    nohup "$@" >"$dir/$port.log" 2>&1 &
  fi
}

cat >"$dir/danted.conf" <<CONF
logoutput: stderr
internal: 127.0.0.1 port = 1082
external: 127.0.0.1
clientmethod: none
socksmethod: none
user.privileged: root
user.unprivileged: nobody
client pass { from: 127.0.0.0/8 to: 0.0.0.0/0 }
socks pass { from: 127.0.0.0/8 to: 0.0.0.0/0 }
CONF

cat >"$dir/tinyproxy.conf" <<CONF
User nobody
Group nogroup
Port 8888
Listen 127.0.0.1
Timeout 2

Allow 127.0.0.1
CONF

start 1080 microsocks -i 127.0.0.1 -p 1080
start 1081 microsocks -i 127.0.0.1 -p 1081 -u user -P secret
start 1082 danted -f "$dir/danted.conf"
start 8888 tinyproxy -d -c "$dir/tinyproxy.conf"

for port in 1080 1081 1082 8888; do
  for i in $(seq 50); do open "$port" && break; sleep 0.2; done
  open "$port" || { echo "proxy port $port did not open; see $dir/$port.log" >&2; exit 1; }
done
echo "proxy servers up on 1080 1081 1082 8888"
