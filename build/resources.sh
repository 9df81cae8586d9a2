#!/usr/bin/env bash
# Resources for the build: unpacks the AARs that the pom names (their classes go to target/classes,
# their res/ to aapt), then runs Debian's aapt over src/main/res and theirs. aapt writes R.java for the
# app's two R packages and for each AAR's package (all with the same ids), and the binary resource file
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-unpacked"

res_args=()
packages=(lorravan.com.componentlibrary)
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$t/classes"; done
    # aapt reads no <id name="x"/> tag
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# androidx.test:monitor (brought by Robolectric) is an AAR too: its classes go on the test class path
for aar in "$t"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  if [ ! -d "$t/test-aar/classes" ]; then
    mkdir -p "$t/test-aar/classes"
    unzip -q -o -p "$aar" classes.jar > "$t/test-aar/classes.jar"
    unzip -q -o "$t/test-aar/classes.jar" -d "$t/test-aar/classes"
  fi
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  --custom-package com.welbefen.kit --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/app.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.welbefen.kit
PROPS
