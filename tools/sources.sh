#!/usr/bin/env bash
# Usage: sources.sh <basedir> <out dir>
# Gathers the sources that the build compiles into one folder: src/main/java and every stubs/<library>/ folder
# (stand-ins of outside SDKs, in the SDKs' own packages).
# stubs/backend is the backend replacement, a program of its own: it is compiled with the tests, not into the app.
set -euo pipefail
BASE=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
for d in "$BASE"/stubs/*/; do
  [ -d "$d" ] || continue
  [ "$(basename "$d")" = backend ] && continue
  (cd "$d" && find . -name '*.java' -o -name '*.kt' | while read -r f; do mkdir -p "$OUT/$(dirname "$f")"; cp "$f" "$OUT/$f"; done)
done
echo "sources: $(find "$OUT" -name '*.kt' | wc -l) Kotlin and $(find "$OUT" -name '*.java' | wc -l) Java files"
