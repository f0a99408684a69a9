#!/usr/bin/env bash
# Installs what the build and the server need and a new machine lacks (Debian's aapt,
# android-framework-res, postgresql; the server's npm packages), then starts the real Parse server
# (npm parse-server, config.js) on localhost:1337 over PostgreSQL and waits until it answers.
set -eu
cd "$(dirname "$0")"
missing=$(for p in aapt android-framework-res postgresql; do dpkg -s $p >/dev/null 2>&1 || echo $p; done)
[ -z "$missing" ] || (apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing)
health=http://localhost:1337/parse/health
curl -sf "$health" >/dev/null && exit 0
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
pg_ctlcluster "$(ls /etc/postgresql | sort -n | tail -n 1)" main start 2>/dev/null || true
for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
su postgres -c "psql -qc \"CREATE ROLE parse LOGIN PASSWORD 'parse'\"" 2>/dev/null || true
su postgres -c "createdb -O parse parse" 2>/dev/null || true
nohup node_modules/.bin/parse-server config.js > parse-server.log 2>&1 &
for _ in $(seq 60); do curl -sf "$health" >/dev/null && exit 0; sleep 1; done
cat parse-server.log
exit 1
