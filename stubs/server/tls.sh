#!/usr/bin/env bash
# Stub server (test only): makes the self-signed certificate the stub server answers https with, for every
# host in stubs/hosts, and a trust store holding only it (given to the test JVM by surefire).
# Skipped while target/stubs-tls is newer than stubs/hosts.
set -euo pipefail
cd "$(dirname "$0")/../.."
D=target/stubs-tls
if [ -f $D/trust.p12 ] && [ $D/trust.p12 -nt stubs/hosts ]; then exit 0; fi
rm -rf $D && mkdir -p $D
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver \
  -ext "SAN=${san}ip:127.0.0.1" -storetype PKCS12 -keystore $D/server.p12 -storepass stubpass -keypass stubpass
keytool -exportcert -alias stub -keystore $D/server.p12 -storepass stubpass -file $D/server.cer
keytool -importcert -noprompt -alias stub -file $D/server.cer -storetype PKCS12 -keystore $D/trust.p12 -storepass stubpass
