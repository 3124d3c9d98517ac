#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AndroidX/Material AARs that
# copy-dependencies left in target/aars, packs the app's resources and assets with Debian's aapt
# (R classes for the libraries only: src/main/java/an/osintsev/region/R.java is the app's own),
# and builds the native library "region" for the host.
# Arguments: project dir, build dir, java.home, framework-res.apk
set -euo pipefail
base=$1 target=$2 jhome=$3 framework=$4
aar=$target/aar gen=$target/generated-sources/r
rm -rf "$aar" "$gen"
mkdir -p "$aar" "$gen" "$target/classes" "$target/test-classes" "$target/native"

# classes.jar of each AAR: main ones into target/classes, androidx.test ones into test-classes
for kind in main test; do
  out=$target/classes
  [ $kind = test ] && out=$target/test-classes
  for f in "$target"/aars/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=$aar/$kind/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  done
done

# resources: the app's first, each library's res as an overlay; one R class per library package
overlays=() packages=()
for d in "$aar"/main/*; do
  [ -d "$d/res" ] && overlays+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != androidx.appcompat ] && packages+=("$p")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${overlays[@]}" -A "$base/src/main/assets" -0 db \
  -F "$target/resources.ap_" -J "$gen" \
  --custom-package androidx.appcompat --extra-packages "$extra"

# native library, loaded from java.library.path
g++ -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" \
  -o "$target/native/libregion.so" "$base"/src/main/cpp/*.cpp
