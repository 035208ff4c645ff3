#!/usr/bin/env bash
# Lo llama el pom (maven-antrun-plugin) con las rutas de los AAR en AAR_MAIN y AAR_TEST.
# Abre cada AAR: sus clases van a target/classes (los de test a target/test-classes).
# aapt hace R y empaqueta manifiesto, recursos y assets en target/tooslow.ap_ para Robolectric.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
abrir() { # $1 = el AAR, $2 = donde van sus clases
    local d=$t/aar/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
}
for a in $AAR_MAIN; do abrir "$a" $t/classes; done
for a in $AAR_TEST; do abrir "$a" $t/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/tooslow.ap_ \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core
cat > $t/test-classes/com/android/tools/test_config.properties <<FIN
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/tooslow.ap_
android_custom_package=com.meltabex.tooslow
FIN
