#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the classes of each AAR dependency (target/aars-*.txt, written by dependency:build-classpath)
# into target/classes or target/test-classes, then runs Debian's aapt over the app's res/ and the
# AARs' res/ to make target/resources.ap_ and the R classes in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

main_aars=$(tr ':' '\n' < "$T/aars-main.txt")
test_aars=$(tr ':' '\n' < "$T/aars-test.txt")
res_args=()
packages=(org.galrerio.gui org.galrerio.messaging)

unpack() { # aar, classes dir
  local dir="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  echo "$dir"
}

while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$T/classes")
  # the old support library is there for Glide 3's classes only; its res/ clashes with androidx
  case "$aar" in */com/android/support/*|*/android/arch/*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # androidx.cardview.R is part of the sources (src/main/java/androidx/cardview/R.java)
  [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done <<< "$main_aars"

while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$T/test-classes" > /dev/null
done <<< "$test_aars"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -F "$T/resources.ap_" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra"
