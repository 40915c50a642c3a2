#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build folder and the JDK's home. It puts the AARs'
# classes in target/classes, makes R and the resource apk with aapt from the app's res and the
# AARs' res, builds the native stand-in libgame.so, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
java_home=$2
cd "$(dirname "$0")/.."

for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
  done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$target"/aar/ucrop-*/res -S "$target"/aar/appcompat-v7-*/res --auto-add-overlay \
  --extra-packages com.lantarel.base:com.yalantis.ucrop:android.support.v7.appcompat \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"

mkdir -p "$target/native"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" stubs/native/game.c -o "$target/native/libgame.so"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.lanlevo.frozenprincesscoloringshow
CONFIG
