#!/bin/sh
# Stand-in: starts Debian's prosody as the XMPP server (xmpp.example, 127.0.0.1:5222) with the accounts of stubs/api-data.json.
# usage: [PROSODY_IP=address] start.sh [run folder] [data file]
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=${1:-/tmp/yst-prosody}
DATA=${2:-$HERE/../api-data.json}
mkdir -p "$RUN/data" "$RUN/certs"
RUN=$(cd "$RUN" && pwd)
CFG="$RUN/prosody.cfg.lua"
IP=${PROSODY_IP:-127.0.0.1}
sed -e "s#@IP@#$IP#g" -e "s#@RUN@#$RUN#g" -e "s#@PLUGINS@#$HERE#g" "$HERE/prosody.cfg.lua.in" > "$CFG"

# accounts: agents (xmppUser/xmppPassword), visitors (uid/xmppPassword), push_server
python3 - "$DATA" > "$RUN/accounts.txt" <<'PY'
import json, sys
d = json.load(open(sys.argv[1], encoding="utf-8"))
for a in d.get("agents", []):
    print(a["xmppUser"], a["xmppPassword"])
for v in d.get("visitors", []):
    print(v["uid"], v["xmppPassword"])
print("push_server", "push_server")
PY
while read -r user pwd; do
	prosodyctl --config "$CFG" register "$user" xmpp.example "$pwd"
done < "$RUN/accounts.txt"

exec prosody --config "$CFG" -F
