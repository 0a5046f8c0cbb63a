#!/usr/bin/env bash
# Brings the support-library AARs into the build and generates R with Debian's aapt:
# each AAR's classes.jar is unpacked into target/classes, its res/ is given to aapt,
# and its package gets the same final ids through --extra-packages.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-unpacked $T/generated-sources/r
res_args=()
pkgs="com.ixlefen.sdk:com.peldavo.nplayer.sdk"
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then (cd $T/classes && jar xf "../../$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
if [ -d $T/test-aar ] && [ ! -f $T/test-aar/classes.jar ]; then
  (cd $T/test-aar && jar xf monitor-*.aar classes.jar)
fi
rm -rf $T/classes/META-INF/*.version 2>/dev/null || true
aapt package -f -m --auto-add-overlay \
  -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" \
  -F $T/resources.ap_
# Manifest.java is a source file of the app; aapt's copy would be a duplicate class
rm -f $T/generated-sources/r/com/PelmeRa/ETSbook/Manifest.java
