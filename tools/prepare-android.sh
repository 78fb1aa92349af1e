#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and runs Debian's aapt
# over the app's res/ and the AARs' res/ to make cn.fuego.uush.R, the libraries' R classes and the
# resource APK that Robolectric reads.
# usage: prepare-android.sh <basedir> <target dir>
set -euo pipefail
base=$1; target=$2
aars=$target/aar; gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$base/src/main/assets"
res=(-S "$base/src/main/res"); pkgs=()
for a in "$aars"/*.aar; do
  n=$(basename "$a" .aar); x=$aars/x/$n
  if [ ! -d "$x" ] || [ "$a" -nt "$x" ]; then rm -rf "$x"; mkdir -p "$x"; unzip -o -q "$a" -d "$x"; fi
  case $n in androidx.*) out=$target/test-classes;; *) out=$target/classes;; esac
  [ -f "$x/classes.jar" ] && unzip -o -q "$x/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && [ "$out" = "$target/classes" ]; then
    res+=(-S "$x/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.fuego.uush
PROPS
