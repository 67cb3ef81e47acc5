#!/bin/bash
# Unpacks the AARs onto the class path, makes R with Debian's aapt and writes Robolectric's resource config.
set -e
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
RES= ; PKGS=
for f in target/aar/*.aar; do
  a=target/aar/$(basename $f .aar); rm -rf $a; unzip -qo $f -d $a
  for j in $a/classes.jar $a/libs/*.jar; do [ -f $j ] && unzip -qo $j -d target/classes; done
  if [ -d $a/res ]; then
    RES="$RES -S $a/res"
    find $a/res -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
  fi
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(echo $PKGS | tr ' ' :) \
  -J target/generated-sources/r -F target/app.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralreno.oncon\n' \
  "$PWD/target/app.apk" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
