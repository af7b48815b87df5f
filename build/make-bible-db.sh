#!/usr/bin/env bash
# Rebuilds the app's verse database asset, src/main/assets/bible.jpg, from the
# SQL source src/main/db/bible.sql.
#
# Run from anywhere (paths are taken from this script's location):
#   bash build/make-bible-db.sh
#
# Needs the sqlite3 CLI and zip. The asset is a ZIP archive (named .jpg, as the
# app expects) holding a single entry, bible.sqlite, with no folder in its name.
set -euo pipefail

root="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
sql="$root/src/main/db/bible.sql"
out="$root/src/main/assets/bible.jpg"

tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT

sqlite3 -bail "$tmp/bible.sqlite" < "$sql"
sqlite3 "$tmp/bible.sqlite" 'VACUUM;'

mkdir -p "$(dirname "$out")"
( cd "$tmp" && zip -q -X -j bible.jpg bible.sqlite )
mv "$tmp/bible.jpg" "$out"

echo "wrote $out"
