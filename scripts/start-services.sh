#!/usr/bin/env bash
# Starts MariaDB and Redis on this machine when they are not running, and makes the databases
# `sso` (the program's) and `sso_test` (the tests') with the user sso / sso.
set -eu
if ! mysqladmin ping --silent 2>/dev/null; then
  service mariadb start >/dev/null 2>&1 || { mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mysqld_safe >/dev/null 2>&1 &); }
  for _ in $(seq 30); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --dir /tmp >/dev/null
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS sso CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS sso_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'sso'@'localhost' IDENTIFIED BY 'sso';
GRANT ALL PRIVILEGES ON sso.* TO 'sso'@'localhost';
GRANT ALL PRIVILEGES ON sso_test.* TO 'sso'@'localhost';
SQL
