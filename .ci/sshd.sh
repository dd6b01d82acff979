#!/bin/bash
# SSH server for the inet.ssh.protocol.v2 tests: Debian's openssh-server on 127.0.0.1:2222, password and
# public-key login for the test user sscltest (password sscltest); the tests' key pair is /tmp/sshd-ci/id_rsa.
# Run as root; safe to run again (a server whose port is already open is left alone).
set -euo pipefail
dir=/tmp/sshd-ci
mkdir -p "$dir"

if [ ! -x /usr/sbin/sshd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server >/dev/null
fi

id sscltest >/dev/null 2>&1 || useradd -m -s /bin/sh sscltest
echo 'sscltest:sscltest' | chpasswd

[ -f "$dir/ssh_host_rsa_key" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$dir/ssh_host_rsa_key"
[ -f "$dir/id_rsa" ] || ssh-keygen -q -t rsa -b 2048 -m PEM -N '' -f "$dir/id_rsa"
chmod 600 "$dir/id_rsa"
home=$(getent passwd sscltest | cut -d: -f6)
mkdir -p "$home/.ssh"
cp "$dir/id_rsa.pub" "$home/.ssh/authorized_keys"
chown -R sscltest: "$home/.ssh"
chmod 700 "$home/.ssh"
chmod 600 "$home/.ssh/authorized_keys"

cat >"$dir/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port 2222
HostKey $dir/ssh_host_rsa_key
PidFile $dir/sshd.pid
PasswordAuthentication yes
PubkeyAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
AllowUsers sscltest
CONF

mkdir -p /run/sshd
open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! open 2222; then
  nohup /usr/sbin/sshd -D -e -f "$dir/sshd_config" >"$dir/sshd.log" 2>&1 &
fi
for i in $(seq 50); do open 2222 && break; sleep 0.2; done
open 2222 || { echo "sshd did not open 127.0.0.1:2222; see $dir/sshd.log" >&2; exit 1; }
echo "sshd up on 127.0.0.1:2222"
