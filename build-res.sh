#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar-files, puts their classes on the class path
# (target/classes), and runs Debian's aapt over the app's and the AARs' resources to make R
# and the resource APK that Robolectric loads.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes/com/android/tools $T/generated-sources/r
res_args=() packages=()
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p $T/aar/$name
    (cd $T/aar/$name && jar xf "../../../$aar")
    if [ -f $T/aar/$name/classes.jar ]; then
        (cd $T/classes && jar xf ../aar/$name/classes.jar)
    fi
    if [ -d $T/aar/$name/res ]; then
        res_args+=(-S $T/aar/$name/res)
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.selvevik.os11.mutitheme.free
PROPS
