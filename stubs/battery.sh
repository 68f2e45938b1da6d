#!/usr/bin/env bash
# Stand-in for the phone's battery: runs the command given as arguments in a private mount namespace
# where a tmpfs over /sys/class/power_supply holds battery/status and battery/fg_soc,
# from BATTERY_STATUS and BATTERY_LEVEL (Charging and 57 when unset).
exec unshare -m bash -c '
	node=/sys/class/power_supply
	mount -t tmpfs battery "$node" && mkdir "$node/battery" || exit 1
	echo "${BATTERY_STATUS:-Charging}" > "$node/battery/status"
	echo "${BATTERY_LEVEL:-57}" > "$node/battery/fg_soc"
	exec "$@"' battery "$@"
