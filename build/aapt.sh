#!/usr/bin/env bash
# Makes R for this package and the AARs' packages with Debian's aapt, unpacks the AARs' classes,
# and tells Robolectric where the resources, manifest and assets are.
set -e
T=target; rm -rf $T/aarx $T/generated-sources/r; mkdir -p $T/aarx $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES=(); PKGS=()
for a in $T/aar/*.aar $T/test-aar/*.aar; do n=$(basename $a .aar); d=$T/aarx/$n; out=$T/classes
  if [[ $a == $T/test-aar/* ]]; then [ -f $T/aar/$n.aar ] && continue; out=$T/test-classes; fi
  mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -x 'META-INF/*' -d $out
  if [[ $a == $T/aar/* ]] && [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then RES+=(-S $d/res); PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
mkdir -p src/main/assets
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selvilia.japanesekanalibrary
P
