#!/usr/bin/env bash
# Resources for the build: unpacks the AARs that the pom names (their classes go to target/classes,
# their res/ to aapt), then runs Debian's aapt over src/main/res and theirs. aapt writes R.java for the
# app's two R packages and for each AAR's package (all with the same ids), and the binary resource file
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"

res_args=()
packages=(lorravan.com.componentlibrary)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$target/classes"; done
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
for aar in "$target"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  if [ ! -d "$target/test-aar/classes" ]; then
    mkdir -p "$target/test-aar/classes"
    unzip -q -o -p "$aar" classes.jar > "$target/test-aar/classes.jar"
    unzip -q -o "$target/test-aar/classes.jar" -d "$target/test-aar/classes"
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
  -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.welbefen.kit
PROPS
