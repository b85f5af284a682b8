#!/bin/bash
# Starts the stand-in site on this machine and runs the app under Robolectric from its launcher
# (src/test/java/host/AppHost.java): prints what the first screen shows, saves target/screen.png.
cd "$(dirname "$0")/.."
java stubs/site/StandInSite.java 8080 stubs/site > target/stand-in-site.log 2>&1 &
site=$!
trap 'kill $site' EXIT
sleep 2
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 \
  | grep -aE '(toolbar title|tabs|page URL|page title|screen saved)' | sed 's/\x1b\[[0-9;]*m//g'
