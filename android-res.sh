#!/bin/sh
# Run by maven-antrun-plugin (generate-sources). Input: target/deps.properties (antrun's
# 'groupId:artifactId:aar=path' properties). Unpacks every AAR, puts its classes into target/classes,
# compiles all resources with Debian's aapt into R.java files + a resources apk for Robolectric.
set -eu
T=target; G=$T/generated-sources/r
rm -rf $T/aar $G; mkdir -p $T/aar $G $T/classes $T/test-classes/com/android/tools
S="-S src/main/res"; P=""
for a in $(sed -n 's/^[^=]*:aar=//p' $T/deps.properties | sort); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  unzip -q -o "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S="$S -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if unzip -p "$d/classes.jar" | grep -a -q "$(echo "$pkg" | tr . /)/R\\$"; then P="$P:$pkg"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $G --extra-packages "${P#:}" -F $T/app.ap_
printf 'android_resource_apk=%s\n' "$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
