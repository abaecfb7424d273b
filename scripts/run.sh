#!/usr/bin/env bash
# Starts MariaDB and Redis, makes an RSA key pair for the login captcha when none is set
# (SSO_LOGIN_PUBLIC / SSO_LOGIN_PRIVATE, base64 DER), and starts the program on port 8080.
set -eu
cd "$(dirname "$0")/.."
bash scripts/start-services.sh
if [ -z "${SSO_LOGIN_PUBLIC:-}" ] || [ -z "${SSO_LOGIN_PRIVATE:-}" ]; then
  mkdir -p .keys
  [ -f .keys/private.pem ] || openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out .keys/private.pem 2>/dev/null
  SSO_LOGIN_PRIVATE=$(openssl pkcs8 -topk8 -nocrypt -in .keys/private.pem -outform DER | base64 -w0)
  SSO_LOGIN_PUBLIC=$(openssl pkey -in .keys/private.pem -pubout -outform DER | base64 -w0)
  export SSO_LOGIN_PUBLIC SSO_LOGIN_PRIVATE
  echo "Login public key (RSA-encrypt \"codeId|code\" with it for the captcha header): $SSO_LOGIN_PUBLIC"
fi
exec mvn -q -B spring-boot:run
