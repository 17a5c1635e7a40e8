#!/usr/bin/env bash
# Part of the backend stand-in: points every https host the app names at this machine. Writes <dir>/hosts (for
# -Djdk.net.hosts.file) and <dir>/backend.p12, a self-signed certificate for all those names (the server's key and,
# through -Djavax.net.ssl.trustStore, the app's only trusted certificate).
set -euo pipefail
dir=$1 src=$2
mkdir -p "$dir"
hosts=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' "$src" | sed -E 's#https?://##' | sort -u)
list=$(printf '%s\n' $hosts | sed 's/^/127.0.0.1 /')
if [ -f "$dir/backend.p12" ] && [ "$list" = "$(cat "$dir/hosts" 2>/dev/null)" ]; then exit 0; fi
printf '%s\n' "$list" > "$dir/hosts"
rm -f "$dir/backend.p12"
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
  -ext "SAN=${san%,}" -keystore "$dir/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
