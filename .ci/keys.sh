#!/bin/bash
# Key tools the key reader tests run: ssh-keygen (openssh-client) and puttygen (putty-tools).
set -euo pipefail
need=()
command -v ssh-keygen >/dev/null || need+=(openssh-client)
command -v puttygen >/dev/null || need+=(putty-tools)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
