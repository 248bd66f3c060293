#!/bin/sh
# Stops the prosody started by start.sh: SIGTERM to the pid in run/prosody.pid, then waits.
DIR=$(cd "$(dirname "$0")" && pwd)
PIDF="$DIR/run/prosody.pid"
if [ ! -s "$PIDF" ]; then
	echo "prosody not running (no $PIDF)"
	exit 0
fi
PID=$(cat "$PIDF")
kill -TERM "$PID" 2>/dev/null
i=0
while kill -0 "$PID" 2>/dev/null; do
	i=$((i + 1))
	if [ $i -gt 50 ]; then
		echo "prosody $PID still running" >&2
		exit 1
	fi
	sleep 0.1
done
rm -f "$PIDF"
echo "prosody $PID stopped"
