#!/usr/bin/env bash
# ./run.sh test: installs what is missing, starts the hot-update server (server/run.sh), builds the app and runs
# its tests, then stops the server. ./run.sh start: the same, but starts the app through the example AppStart.
set -u
cd "$(dirname "$0")"
case "${1:-}" in
test) only=() ;;
start) only=(-q -Dtest=AppStart) ;;
*) echo "usage: ./run.sh test|start" >&2; exit 2 ;;
esac
if ! { command -v aapt && command -v unzip && [ -f /usr/share/android-framework-res/framework-res.apk ]; } > /dev/null; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip || exit 1
fi
server/run.sh start || { server/run.sh stop; exit 1; }
mvn -B test "${only[@]}"
status=$?
server/run.sh stop
exit $status
