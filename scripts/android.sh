#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, called from pom.xml:
#   unpack TARGET  unpacks the AARs that maven-dependency-plugin copied to TARGET/aar/{main,test}
#                  and puts their jars' classes into TARGET/classes and TARGET/test-classes;
#   aapt TARGET    links src/main/res with the AARs' res against Debian's framework-res.apk,
#                  writing R classes to TARGET/generated-sources/r and TARGET/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$2

case $1 in
unpack)
  for kind in main test; do
    classes=$out/classes; [ $kind = test ] && classes=$out/test-classes
    mkdir -p "$classes"
    for aar in "$out"/aar/$kind/*.aar; do
      dir=$out/aar/unpacked/$(basename "$aar" .aar)
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; fi
      done
    done
  done ;;
aapt)
  res=(-S src/main/res); pkgs=()
  for dir in "$out"/aar/unpacked/*; do
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
  mkdir -p "$out/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" ;;
esac
