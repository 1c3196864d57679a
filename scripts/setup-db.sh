#!/usr/bin/env bash
# Sets up the service's database: installs PostgreSQL from Debian's packages where it is missing,
# starts it, creates the role and database that cms.properties names, and loads schema.sql
# (which drops and recreates every table).
set -euo pipefail
cd "$(dirname "$0")/.."
props=src/main/resources/cms.properties
setting() { sed -n "s/^$1=//p" "$props"; }
url=$(setting jdbc.url); user=$(setting jdbc.user); password=$(setting jdbc.password)
db=${url##*/}; db=${db%%\?*}

if [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql | sort -V | tail -1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_ctlcluster "$version" main status >/dev/null || pg_ctlcluster "$version" main start

sql() { su postgres -c "psql -tAc \"$1\""; }
[ "$(sql "select 1 from pg_roles where rolname='$user'")" = 1 ] || sql "create role $user login password '$password'"
[ "$(sql "select 1 from pg_database where datname='$db'")" = 1 ] || sql "create database $db owner $user"
PGPASSWORD=$password PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U "$user" -d "$db" -q -v ON_ERROR_STOP=1 -f src/main/resources/schema.sql
