#!/usr/bin/env bash
# Builds the library and runs every test: starts the local TLS RabbitMQ server first and stops it
# at the end. ActiveMQ (embedded), ZeroMQ and the FS3 stand-in need no server of their own.
set -euo pipefail
cd "$(dirname "$0")/.."
export RABBITMQ_TLS_PORT=${RABBITMQ_TLS_PORT:-5671}
trap 'bash scripts/rabbitmq.sh stop' EXIT
bash scripts/rabbitmq.sh start
mvn -B test -Drabbitmq.port="$RABBITMQ_TLS_PORT" -Drabbitmq.tls="$PWD/target/rabbitmq/tls"
