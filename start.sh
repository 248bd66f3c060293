#!/usr/bin/env bash
# Starts the app on this machine: the stand-in HTTP server and prosody, then the launcher activity
# under Robolectric (the host), which prints each started activity and saves a PNG of each screen
# under target/screens/. Stops both servers when the host ends.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/test-classes:$(cat target/cp.txt)" com.sollario.stub.StubServer 18080 stubs/server/seed.json &
server=$!
bash stubs/xmpp/start.sh
trap 'kill $server; bash stubs/xmpp/stop.sh' EXIT
mvn -q -B surefire:test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
