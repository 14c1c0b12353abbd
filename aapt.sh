#!/bin/bash
# Unpacks the AAR dependencies and makes R and the binary resources that Robolectric reads.
set -e
T=target
rm -rf $T/aar/res $T/generated-sources/r
mkdir -p $T/aar/res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(); PKGS=()
for aar in $T/aar/test/*.aar; do
  name=$(basename $aar .aar); dir=$T/aar/res/$name
  unzip -qo $aar -d $dir
  out=$T/test-classes; [ -f $T/aar/main/$name.aar ] && out=$T/classes
  [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $out -x 'META-INF/*'
  if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
    RES+=(-S $dir/res); PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" --extra-packages $(IFS=:; echo "${PKGS[*]}") \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sollefen.dosendev
P
