#!/bin/sh
# Unzips the classes.jar of each AAR in $1 into the class folder $2.
set -e
mkdir -p "$2"
for aar in "$1"/*.aar; do
  [ -e "$aar" ] || continue
  t=$(mktemp -d); unzip -q -o "$aar" classes.jar -d "$t" 2>/dev/null || true
  [ -f "$t/classes.jar" ] && unzip -q -o "$t/classes.jar" -d "$2" -x 'META-INF/*'
  rm -rf "$t"
done
