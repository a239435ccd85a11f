#!/usr/bin/env bash
# Starts the app under Robolectric and prints what each screen shows.
#   ./start.sh                                   the launcher, com.evdeza.HomeActivity
#   ./start.sh com.valvatec.viewpage.ViewPagerActivity [id-to-click ...]
set -eo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never test-compile
java -cp "$(cat target/test-classpath.txt)" com.zalreza.Start "$@" 2>&1 | grep -v "requires Java 21"
