#!/bin/bash
# Run by Maven (antrun, generate-sources): unpacks every AAR that Maven copied, puts their classes on the class
# path (into the output folder, which compile and test class paths both hold), then runs Debian's aapt
# over the app's res/ and every AAR's res/, generating R for the app, the player and each library
# package, the resource apk, and the test_config.properties that Robolectric reads.
set -euo pipefail
T="$1"
FRAMEWORK="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

if [ ! -f "$T/classes/.aar-classes" ]; then
    for a in "$T"/aar-files/*.aar; do
        n=$(basename "$a" .aar)
        rm -rf "$T/aar/$n" && mkdir -p "$T/aar/$n" && unzip -qo "$a" -d "$T/aar/$n"
    done
    for d in "$T"/aar/*/; do
        for j in "$d"classes.jar "$d"libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]; fi
        done
    done
    touch "$T/classes/.aar-classes"
fi

RES=(-S "$BASE/src/main/res")
PKGS="com.belroto.videoplayerforandroid"
for d in "$T"/aar/*/; do
    [ -d "${d}res" ] && RES+=(-S "${d}res")
    if [ -f "${d}AndroidManifest.xml" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
        [ -n "$p" ] && PKGS="$PKGS:$p"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$T/generated-sources/r" \
    -M "$BASE/src/main/AndroidManifest.xml" \
    "${RES[@]}" \
    -A "$BASE/src/main/assets" \
    --extra-packages "$PKGS" \
    -I "$FRAMEWORK" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.belroto.partnerajdapekkanofficial
EOF
