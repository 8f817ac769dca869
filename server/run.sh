#!/usr/bin/env bash
# The hot-update server on this machine: PostgreSQL 15 (Debian's) on its own data folder, and the Parse Server
# of config.json over it, both on localhost. `run.sh start` installs the npm packages from the lock file when
# they are missing, starts both and waits until the Parse Server answers; `run.sh stop` stops both.
set -u
cd "$(dirname "$0")"
PG_BIN=/usr/lib/postgresql/15/bin
PG_DIR=${BUNDLELOADER_PG_DIR:-/tmp/bundleloader-postgres}
PG_PORT=55432
as_postgres() { runuser -u postgres -- "$@"; }

case "${1:-}" in
start)
    [ -x node_modules/.bin/parse-server ] || npm ci --no-audit --no-fund || exit 1
    if [ ! -f "$PG_DIR/data/PG_VERSION" ]; then
        mkdir -p "$PG_DIR" && chown postgres "$PG_DIR" || exit 1
        as_postgres "$PG_BIN/initdb" -D "$PG_DIR/data" -U postgres --auth=trust > "$PG_DIR/initdb.log" || exit 1
    fi
    as_postgres "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -l "$PG_DIR/postgres.log" -w \
        -o "-p $PG_PORT -k $PG_DIR -c listen_addresses=localhost" start > /dev/null || exit 1
    as_postgres "$PG_BIN/psql" -h localhost -p $PG_PORT -U postgres -tAc \
        "SELECT 1 FROM pg_database WHERE datname = 'bundleloader'" | grep -q 1 \
        || as_postgres "$PG_BIN/createdb" -h localhost -p $PG_PORT -U postgres bundleloader || exit 1
    node_modules/.bin/parse-server config.json > parse-server.log 2>&1 &
    echo $! > parse-server.pid
    for _ in $(seq 60); do
        curl -sf http://localhost:1337/parse/health > /dev/null && exit 0
        sleep 1
    done
    echo "the Parse Server did not answer: see server/parse-server.log" >&2
    exit 1
    ;;
stop)
    [ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2> /dev/null
    rm -f parse-server.pid
    as_postgres "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -m fast stop > /dev/null
    ;;
*)
    echo "usage: server/run.sh start|stop" >&2
    exit 2
    ;;
esac
