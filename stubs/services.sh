#!/usr/bin/env bash
# Starts every service com.wl.framework talks to, on 127.0.0.1 with the ports of the shipped fw-config.properties:
# MariaDB (database fw, user fw, schema.sql), Redis on 6379 with a Sentinel on 26379 (master mymaster),
# RabbitMQ, and the stand-ins in stubs/ (MongoDB and OSS on the ports of fw-config.properties, WeChat's sns on 7071).
# Idempotent; run as root. Installs what is missing with apt-get.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$here")
run=/var/run/fw-stubs
setting() { sed -n "s/^$1=//p" "$top/src/main/resources/fw-config.properties"; }
mongo_port=$(setting framework.mongo.port)
oss_port=$(setting framework.resource.endpoint | sed 's/.*://')
mkdir -p "$run"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() {
  for _ in $(seq 1 120); do
    answers "$1" && return 0
    sleep 1
  done
  echo "services: nothing answers on port $1 ($2)" >&2
  exit 1
}

missing=()
command -v mariadbd >/dev/null || missing+=(mariadb-server)
command -v redis-server >/dev/null || missing+=(redis-server)
command -v rabbitmq-server >/dev/null || missing+=(rabbitmq-server)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

answers 3306 || service mariadb start
answers 6379 || service redis-server start
if ! answers 26379; then
  cat > "$run/sentinel.conf" <<EOF
port 26379
bind 127.0.0.1
daemonize yes
pidfile $run/sentinel.pid
logfile $run/sentinel.log
sentinel monitor mymaster 127.0.0.1 6379 1
EOF
  redis-server "$run/sentinel.conf" --sentinel
fi
answers 5672 || service rabbitmq-server start

wait_for 3306 mariadb
mariadb <<EOF
CREATE DATABASE IF NOT EXISTS fw DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'fw'@'127.0.0.1' IDENTIFIED BY 'fw';
CREATE USER IF NOT EXISTS 'fw'@'localhost' IDENTIFIED BY 'fw';
GRANT ALL ON fw.* TO 'fw'@'127.0.0.1';
GRANT ALL ON fw.* TO 'fw'@'localhost';
EOF
mariadb fw < "$top/src/main/resources/schema.sql"

if ! answers "$mongo_port" || ! answers "$oss_port" || ! answers 7071; then
  mvn -B -q -f "$here/pom.xml" package dependency:copy-dependencies -DoutputDirectory=target/lib
  cp="$here/target/classes:$here/target/lib/*"
  start() {
    if ! answers "$1"; then
      setsid nohup java -cp "$cp" "${@:2}" > "$run/$2.log" 2>&1 < /dev/null &
    fi
  }
  start "$mongo_port" MongoStandIn "$mongo_port" "$(setting framework.mongo.database)" "$top/src/main/resources/mongo-sequence.json"
  start "$oss_port" OssStandIn "$oss_port"
  start 7071 WeixinAuthStandIn 7071
fi

wait_for 6379 redis
wait_for 26379 redis-sentinel
wait_for 5672 rabbitmq
wait_for "$mongo_port" mongodb-stand-in
wait_for "$oss_port" oss-stand-in
wait_for 7071 weixin-stand-in
echo "services: all up"
