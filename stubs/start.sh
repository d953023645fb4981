#!/usr/bin/env bash
# Starts the server stand-in and the game stand-in (the launcher) on this machine, both on loopback.
# On its first run it lays out work/: the server's data (the shipped scripts and the just-built
# CloudScript-Api10.jar under files/modules/10/) and the macros folder with the 002 and 004 jars in
# modules/. After that, work/data is the server's own: change or remove its files as you like.
set -e
cd "$(dirname "$0")/.."
[ -f 001_com/target/CloudScript-Api10.jar ] || mvn -q -B package -DskipTests
work=${CLOUDSCRIPT_WORK:-work}
if [ ! -d "$work/data" ]; then
  mkdir -p "$work/data/files/modules/10"
  cp -r stubs/server/data/. "$work/data/"
  cp 001_com/target/CloudScript-Api10.jar "$work/data/files/modules/10/"
fi
mkdir -p "$work/macros/modules"
cp 002_modules/target/modules-loader-2.4.jar 004_api10/target/updater-api10-2.4.jar "$work/macros/modules/"

java -cp "stubs/server/target/classes:stubs/server/target/lib/*" server.CloudScriptServer "$work/data" 8085 8086 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8086) 2>/dev/null; do sleep 0.2; done

java --add-opens java.base/java.net=ALL-UNNAMED -Dfile.encoding=UTF-8 -Dmacros.dir="$work/macros" \
  -Dcloudscript.socket=http://127.0.0.1:8085/cloudscript -Dcloudscript.downloads=http://127.0.0.1:8086 \
  -cp "stubs/host/target/classes:stubs/host/target/lib/*" launcher.Launcher
