#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their
# classes on the classpath (target/classes), merges assets, runs aapt to generate
# R.java (app + every library package with resources) and the resource apk.
# usage: android-res.sh <basedir> <builddir> <app-package>
set -e
B=$1; T=$2; APP=$3
FW=/usr/share/android-framework-res/framework-res.apk
A=$T/android
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A/aar" "$A/assets" "$T/classes" "$T/generated-sources/r"
# the bundled push SDK shares the app's resources: aapt also writes co.ronash.pushe.R
RES="-S $B/src/main/res"; PKGS="co.ronash.pushe"
for f in "$T"/aars/*.aar; do
  d=$A/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$A/assets/"
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
[ -d "$B/src/main/assets" ] && cp -R "$B/src/main/assets/." "$A/assets/"
# assets of the stand-ins for outside libraries (stubs/)
[ -d "$B/stubs/assets" ] && cp -R "$B/stubs/assets/." "$A/assets/"
EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -v "^$APP\$" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" $RES -A "$A/assets" \
  -I "$FW" -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$A/resources.apk"
