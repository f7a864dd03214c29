#!/usr/bin/env bash
# Started by `mvn exec:exec` in example/ with java's arguments: installs Node 24 and npm 11 for Vaadin's frontend
# build into target/node when missing (never under CI), then runs java with Vaadin pointed at that Node.
set -euo pipefail
node_dir="$PWD/target/node"
if [ ! -x "$node_dir/bin/node" ] && [ -z "${CI:-}" ]; then
	npm install -g --prefix "$node_dir" node@24 npm@11
fi
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dvaadin.node.folder="$node_dir/bin" "$@"
