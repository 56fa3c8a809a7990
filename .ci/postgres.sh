#!/usr/bin/env bash
# PostgreSQL for the database cert store test (DBCertStore): installs the server when missing, starts it
# (it listens on loopback only, the Debian default) and creates the test role and database once.
# The test itself loads the shipped schema (DBCertStore.sql). Names follow CRYPTOGA_DB_USER,
# CRYPTOGA_DB_PASSWORD and CRYPTOGA_DB_NAME; the test reads the first two and CRYPTOGA_DB_URL.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
DB_USER=${CRYPTOGA_DB_USER:-cryptoga}
DB_PASSWORD=${CRYPTOGA_DB_PASSWORD:-cryptoga}
DB_NAME=${CRYPTOGA_DB_NAME:-cryptoga}

if ! command -v pg_lsclusters >/dev/null 2>&1 || ! dpkg -s postgresql >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq postgresql >/dev/null
fi
if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main >/dev/null
fi
read -r VERSION CLUSTER PORT STATUS _ < <(pg_lsclusters -h | head -1)
[ "$STATUS" = online ] || pg_ctlcluster "$VERSION" "$CLUSTER" start

# SQL goes in on standard input, where psql puts in the -v values.
psql_admin() { runuser -u postgres -- psql -p "$PORT" -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ -z "$(psql_admin -v name="$DB_USER" <<<"SELECT 1 FROM pg_roles WHERE rolname = :'name'")" ]; then
  psql_admin -v name="$DB_USER" -v pw="$DB_PASSWORD" <<<"CREATE ROLE :\"name\" LOGIN PASSWORD :'pw'"
fi
if [ -z "$(psql_admin -v name="$DB_NAME" <<<"SELECT 1 FROM pg_database WHERE datname = :'name'")" ]; then
  psql_admin -v name="$DB_NAME" -v owner="$DB_USER" <<<"CREATE DATABASE :\"name\" OWNER :\"owner\""
fi
echo "PostgreSQL $VERSION/$CLUSTER on port $PORT: database $DB_NAME, role $DB_USER"
