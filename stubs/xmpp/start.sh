#!/bin/bash
# Starts the app's XMPP server: Debian's prosody as a plain background process on 127.0.0.1:15222
# (config prosody.cfg.lua, data/pid/logs under run/), with the seed accounts registered.
# Returns once c2s accepts connections. Stop it with stop.sh.
# Needs prosody (apt-get install -y prosody).
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
CFG="$DIR/prosody.cfg.lua"
RUN="$DIR/run"
PORT=15222
DOMAIN=im.example

mkdir -p "$RUN/data" "$RUN/certs"

if [ -s "$RUN/prosody.pid" ] && kill -0 "$(cat "$RUN/prosody.pid")" 2>/dev/null; then
	echo "prosody already running, pid $(cat "$RUN/prosody.pid")"
	exit 0
fi

if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
	echo "a prosody already listens on 127.0.0.1:$PORT"
	exit 0
fi

# seed accounts (the same users as stubs/server/seed.json); re-registering resets the password
for u in 13800000001 13800000002 13900000001 13900000002; do
	prosodyctl --config "$CFG" register "$u" "$DOMAIN" 123456
done

prosody -F --config "$CFG" >>"$RUN/stdout.log" 2>&1 &

i=0
while ! { [ -s "$RUN/prosody.pid" ] && (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }; do
	i=$((i + 1))
	if [ $i -gt 100 ]; then
		echo "prosody did not listen on 127.0.0.1:$PORT, see $RUN/prosody.err and $RUN/stdout.log" >&2
		exit 1
	fi
	sleep 0.1
done
echo "prosody pid $(cat "$RUN/prosody.pid") listening on 127.0.0.1:$PORT ($DOMAIN)"
