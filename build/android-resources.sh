#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the aars that maven-dependency-plugin copied to target/aars (and target/test-aars),
# runs Debian's aapt over src/main/res and every aar's res to make R (final ids) for the app and each
# library package plus the resource package Robolectric reads, puts the aars' classes on the class
# path, and makes the key store the stand-in server and the tests share.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # this aapt rejects <id name="x"/> (lifecycle, savedstate): write them as <item type="id">
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g'
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
done
for aar in "$target"/test-aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" "$target/test-classes" && unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
done
mkdir -p "$target/generated-sources/r" "$base/src/main/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$fw" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
config=$target/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")"
cat > "$config" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=traditional.couple.suit.editor
PROPS
store=$target/stub-server.jks
[ -f "$store" ] || keytool -genkeypair -alias stub -keyalg RSA -keystore "$store" -storepass changeit \
  -keypass changeit -dname CN=stub -validity 3650 \
  -ext SAN=dns:status.example,dns:sticker-server.example,dns:backgrounds.example,dns:feedback.example >/dev/null 2>&1
