#!/usr/bin/env bash
# Build step before javac: unpacks the Android libraries (AAR) onto the class paths, compiles the
# resources with Debian's aapt (R classes and the resource package Robolectric reads), writes Res
# from the bundled game files and compiles the engine stand-in libdagor.so.
# Usage: prepare.sh <project dir> <build dir> <java home>
set -euo pipefail
base=$1
target=$2
jdk=$3
gen=$target/generated-sources/android

unpack() { # $1 folder of .aar files, $2 classes folder; prints each unpacked folder
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
  done
}

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/native" "$gen"
res_dirs=()
for dir in $(unpack "$target/aars" "$target/classes"); do
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done
unpack "$target/test-aars" "$target/test-classes" > /dev/null

aapt package -f -m --auto-add-overlay \
  --extra-packages com.facebook:android.support.v7.appcompat:android.support.v7.cardview \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_"

bash "$base/src/build/res.sh" "$base/src/main/assets" "$gen"

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libdagor.so" "$base/stubs/dagor/dagor.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.evvofen.wtconflicts
PROPS
