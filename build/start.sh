#!/bin/bash
# The program's start (README): the XMPP server of the live chat, then the app under Robolectric, its
# host here, with the backend replacement in the same process (host/AppHost).
set -e
cd "$(dirname "$0")/.."
mkdir -p /tmp/prosody-belroto
pgrep -x prosody >/dev/null || (prosody --config stubs/prosody/prosody.cfg.lua >/tmp/prosody-belroto/stdout.log 2>&1 &)
mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false "$@"
