#!/bin/bash
# Starts prosody (the app's XMPP server stand-in) with stubs/prosody/prosody.cfg.lua in the background,
# after registering the XMPP account of every user in the server replacement's seed (stubs/server/seed.json).
# Data, pidfile and log: $PROSODY_DATA (default /tmp/unicomwork-prosody).
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
CFG="$DIR/prosody.cfg.lua"
SEED=${SEED:-$DIR/../server/seed.json}
export PROSODY_DATA=${PROSODY_DATA:-/tmp/unicomwork-prosody}
mkdir -p "$PROSODY_DATA"

if [ -f "$PROSODY_DATA/prosody.pid" ] && kill -0 "$(cat "$PROSODY_DATA/prosody.pid")" 2>/dev/null; then
	echo "prosody already running (pid $(cat "$PROSODY_DATA/prosody.pid"))"
	exit 0
fi

# "user password" per seeded user, read with prosody's own JSON module
lua5.4 - "$SEED" <<'LUA' |
package.path = "/usr/lib/prosody/?.lua;" .. package.path
package.cpath = "/usr/lib/prosody/?.so;" .. package.cpath
local f = assert(io.open(arg[1])); local seed = require"util.json".decode(f:read("a")); f:close()
for _, u in ipairs(seed.users) do print(u.xmppUserName, u.xmppPassword) end
LUA
while read -r user pass; do
	prosodyctl --config "$CFG" register "$user" usmep-voip-1 "$pass"
done

prosody --config "$CFG" -D
for i in $(seq 20); do
	if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody listening on 127.0.0.1:5222"; exit 0; fi
	sleep 0.5
done
echo "prosody did not start; see $PROSODY_DATA/prosody.log" >&2
exit 1
