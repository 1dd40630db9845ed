#!/usr/bin/env bash
# The start: builds the client and the stand-in game server (stubs/), writes the setting (record
# store spaceTimeIps -> 127.0.0.1:$PORT, kept in files under ~/.microemulator/suite-null), starts the
# stand-in with stubs/login.script and runs the MIDlet in MicroEmulator's window (under Xvfb when
# there is no display). App properties come from mgup.jad.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8600}
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" StartSetting "$HOME/.microemulator/suite-null" "$PORT"
java -cp "$CP" StubGameServer "$PORT" stubs/login.script &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
RUN=(java -cp "$CP" org.microemu.app.Main --rms file --propertiesjad mgup.jad cn.jalbevik.mgup.client.MGUPMidlet)
if [ -z "${DISPLAY:-}" ]; then
  command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb xauth; }
  xvfb-run -a "${RUN[@]}"
else
  "${RUN[@]}"
fi
