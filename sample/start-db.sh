#!/usr/bin/env bash
# Starts MariaDB with the querydsl database and user of the sample and tests.
set -euo pipefail
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
mysqladmin ping --silent 2>/dev/null || (mysqld_safe > /dev/null 2>&1 &)
for _ in $(seq 30); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
mysql -e "CREATE DATABASE IF NOT EXISTS querydsl;
CREATE USER IF NOT EXISTS querydsl@localhost IDENTIFIED BY 'querydsl';
GRANT ALL ON querydsl.* TO querydsl@localhost;"
mysql querydsl < "$(dirname "$0")/schema.sql"
