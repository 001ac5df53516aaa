#!/bin/sh
# Remakes the backend stand-in's certificate, trust store and hosts file from the hosts the
# code names (every *.example host in src/main/java). Run from anywhere; needs keytool.
set -e
cd "$(dirname "$0")/../.."
HOSTS=$(grep -rhoE 'https?://[a-zA-Z0-9.-]+\.example' src/main/java | sed -E 's#https?://##' | sort -u)
SAN="dns:localhost,ip:127.0.0.1"
for h in $HOSTS; do SAN="$SAN,dns:$h"; done
cd stubs/server
rm -f stub.p12 truststore.p12 stub.pem
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 7305 \
  -dname "CN=app.example, O=Backend stand-in" -ext "SAN=$SAN" \
  -keystore stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore stub.p12 -storetype PKCS12 -storepass changeit -file stub.pem
keytool -importcert -noprompt -alias stub -file stub.pem \
  -keystore truststore.p12 -storetype PKCS12 -storepass changeit
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > hosts
