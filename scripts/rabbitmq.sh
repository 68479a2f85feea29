#!/usr/bin/env bash
# Starts or stops a local RabbitMQ server with a TLS listener only, for the tests and for trying
# the library:  scripts/rabbitmq.sh start|stop
# Installs Debian's rabbitmq-server when it is missing, and makes a CA, a server certificate and a
# client key store (PKCS12) and trust store (JKS), all with the password "changeit", in $RABBITMQ_DIR.
set -euo pipefail
RABBITMQ_DIR=${RABBITMQ_DIR:-$(cd "$(dirname "$0")/.." && pwd)/target/rabbitmq}
RABBITMQ_TLS_PORT=${RABBITMQ_TLS_PORT:-5671}
export RABBITMQ_NODENAME=rabbit@localhost
export RABBITMQ_MNESIA_BASE=$RABBITMQ_DIR/mnesia RABBITMQ_LOG_BASE=$RABBITMQ_DIR/log
export RABBITMQ_CONFIG_FILE=$RABBITMQ_DIR/rabbitmq.conf RABBITMQ_ENABLED_PLUGINS_FILE=$RABBITMQ_DIR/enabled_plugins
export RABBITMQ_PID_FILE=$RABBITMQ_DIR/rabbit.pid

make_tls() {
	local tls=$RABBITMQ_DIR/tls
	mkdir -p "$tls"
	cd "$tls"
	openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=TestCA -keyout ca.key -out ca.pem 2>/dev/null
	for who in server client; do
		openssl req -newkey rsa:2048 -nodes -subj "/CN=localhost" -keyout $who.key -out $who.csr 2>/dev/null
		openssl x509 -req -in $who.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 30 -out $who.pem 2>/dev/null
	done
	openssl pkcs12 -export -in client.pem -inkey client.key -out client.p12 -passout pass:changeit
	rm -f trust.jks
	keytool -importcert -noprompt -alias ca -file ca.pem -keystore trust.jks -storetype JKS -storepass changeit >/dev/null 2>&1
	chmod 644 ./*
	cd - >/dev/null
}

case "${1:-}" in
start)
	if ! command -v rabbitmq-server >/dev/null; then
		apt-get update -qq
		DEBIAN_FRONTEND=noninteractive apt-get install -y -qq rabbitmq-server openssl >/dev/null
	fi
	rm -rf "$RABBITMQ_DIR"
	mkdir -p "$RABBITMQ_MNESIA_BASE" "$RABBITMQ_LOG_BASE"
	make_tls
	cat > "$RABBITMQ_CONFIG_FILE" <<CONF
listeners.tcp = none
listeners.ssl.1 = 127.0.0.1:$RABBITMQ_TLS_PORT
ssl_options.cacertfile = $RABBITMQ_DIR/tls/ca.pem
ssl_options.certfile = $RABBITMQ_DIR/tls/server.pem
ssl_options.keyfile = $RABBITMQ_DIR/tls/server.key
ssl_options.verify = verify_peer
ssl_options.fail_if_no_peer_cert = false
loopback_users = none
CONF
	echo "[]." > "$RABBITMQ_ENABLED_PLUGINS_FILE"
	chown -R rabbitmq:rabbitmq "$RABBITMQ_DIR"
	su rabbitmq -s /bin/sh -c "env RABBITMQ_NODENAME=$RABBITMQ_NODENAME RABBITMQ_MNESIA_BASE=$RABBITMQ_MNESIA_BASE \
RABBITMQ_LOG_BASE=$RABBITMQ_LOG_BASE RABBITMQ_CONFIG_FILE=$RABBITMQ_CONFIG_FILE \
RABBITMQ_ENABLED_PLUGINS_FILE=$RABBITMQ_ENABLED_PLUGINS_FILE RABBITMQ_PID_FILE=$RABBITMQ_PID_FILE \
rabbitmq-server -detached"
	# The node answers only some seconds after the detached start.
	for _ in $(seq 60); do
		rabbitmqctl -n $RABBITMQ_NODENAME await_startup >/dev/null 2>&1 && break
		sleep 2
	done
	rabbitmqctl -n $RABBITMQ_NODENAME await_startup >/dev/null
	echo "RabbitMQ is up: amqps://guest:guest@localhost:$RABBITMQ_TLS_PORT, key and trust stores in $RABBITMQ_DIR/tls"
	;;
stop)
	# Given the pid file, stop waits until the server has exited; epmd, which it started, goes too.
	rabbitmqctl -n $RABBITMQ_NODENAME stop "$RABBITMQ_PID_FILE" >/dev/null 2>&1 || true
	for _ in $(seq 30); do
		pgrep -u rabbitmq beam >/dev/null || break
		sleep 1
	done
	epmd -kill >/dev/null 2>&1 || true
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
