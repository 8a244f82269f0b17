#!/bin/sh
# Builds R and target/resources.ap_ with Debian's aapt from the app's res and the AARs' res.
set -e
cd "$(dirname "$0")/.."
out=target/aar-res
rm -rf "$out"; mkdir -p "$out" target/generated-sources/r
res="-S src/main/res"; pkgs=""
for aar in target/aar-main/*.aar; do
  [ -e "$aar" ] || continue
  d="$out/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ ${pkgs:+--extra-packages $pkgs}
