#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks each AAR into target/aar/<its repository path>, puts its
# classes into target/classes, and runs Debian's aapt over the app's resources and the AARs' to make
# R (for the app and the support libraries that read their own R) and target/res.apk for Robolectric.
# Usage: recursos.sh <local repository> <aar>...
set -euo pipefail
cd "$(dirname "$0")"
repo=$1; shift
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
recursos=()
for aar in "$@"; do
  dir=target/aar/${aar#"$repo"/}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -o -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d target/classes
  fi
  [ -d "$dir/res" ] && recursos+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${recursos[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat
echo "android_resource_apk=$PWD/target/res.apk" > target/test-classes/com/android/tools/test_config.properties
