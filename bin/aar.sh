#!/bin/bash
# Unpacks the aar dependencies listed by maven-dependency-plugin into target/, puts their classes in
# target/classes, and runs Debian's aapt over the app's and the aars' resources: it writes R for the
# app, for com.tormeria.manpowerlib and for each library package, and the resource package that
# Robolectric loads (target/appcandidatos.ap_).
set -e
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=(-S src/main/res)
PKGS=com.tormeria.manpowerlib
IFS=: read -r -a AARS < $T/aar.list || true
for aar in "${AARS[@]}"; do
  [ -f "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/appcandidatos.ap_
