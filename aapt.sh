#!/bin/sh
# Unpacks the AAR libraries, puts their classes beside ours, and has aapt make R (the app's, the
# author's library's and each AAR's) and the resource package that Robolectric reads.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=""; pkgs="com.norrono.library"
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $t/classes || [ $? = 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for aar in $t/test-aars/*.aar; do  # test-only AARs (androidx.test): classes for the tests
  [ -f $t/aars/$(basename "$aar") ] && continue
  unzip -p "$aar" classes.jar > $t/test.jar && { unzip -qo $t/test.jar -d $t/test-classes || [ $? = 11 ]; }
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pkgs -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" com.obdetec.kindling > $t/test-classes/com/android/tools/test_config.properties
