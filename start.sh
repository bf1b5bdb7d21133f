#!/usr/bin/env bash
# Builds the game and starts it under Robolectric; then type commands (tap X Y, drag X1 Y1 X2 Y2,
# key N, back, shake, frames N, show, login, deny, type TEXT, referrer TEXT, quit).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
	-cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
	net.brinevio.totemo.board.Start
