#!/usr/bin/env bash
# Start harness: builds if needed, starts the app under Robolectric (MainApplication, then
# MainActivity) with the stand-in servers, and plays the Dart side from FILE (see README).
# Usage: bash run.sh FILE
set -euo pipefail
cd "$(dirname "$0")"
script="$(realpath "$1")"
if [ ! -f target/test-classes/com/wellara/webuy/StartHarness.class ] || [ -n "$(find src stubs pom.xml -newer target/test-classes/com/wellara/webuy/StartHarness.class -print -quit)" ]; then
    mvn -q -B test-compile
fi
if [ ! -f target/test-classpath.txt ] || [ pom.xml -nt target/test-classpath.txt ]; then
    mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >/dev/null
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Dharness.script="$script" \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.wellara.webuy.StartHarness
