#!/bin/sh
# Run by Maven (generate-sources): puts the classes of each AAR on the class path
# (target/classes, or target/test-classes for the tests' AARs) and makes R and the
# compiled resources (target/android/resources.ap_, which Robolectric reads) with Debian's
# aapt. The app ships no assets; src/test/assets holds the ones the tests give it.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x && mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r $T/android
RES=""; PKGS=""
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      RES="$RES -S $d/res"
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res $RES -A src/test/assets -I $FW --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/r -F $T/android/resources.ap_
