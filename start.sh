#!/usr/bin/env bash
# Starts the app: the visitor API stand-in on this machine, then MainActivity under Robolectric.
#   ./start.sh                                   -> no link: the login screen
#   ./start.sh 'https://visit.example/?token=tok-ada'   -> the link's visitor
# Then type a view id to tap it, "<view id> <text>" to type, "quit" to stop (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt
exec java --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" edu.mit.timtickets.stubs.StartApp "$@"
