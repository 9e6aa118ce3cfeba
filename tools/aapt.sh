#!/usr/bin/env bash
# Does for Maven what the Android build would: unpacks the AARs that Maven copied into target/aar,
# puts their classes beside the app's, and has Debian's aapt make R and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
res=(-S src/main/res) packages=()

unpack() { # unpack AAR $1 into target/aar/unpacked/<name>, named by $aar, and its classes into folder $2
    aar=$T/aar/unpacked/$(basename "$1" .aar)
    mkdir -p "$aar" && (cd "$aar" && jar xf "$1")
    local j
    for j in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
}

for f in "$T"/aar/main/*.aar; do
    unpack "$f" "$T/classes"
    if [ -d "$aar/res" ]; then
        # Debian's aapt does not read <id name="…"/>; <item type="id" …/> is the same resource
        sed -i 's/<id name=/<item type="id" name=/g' "$aar"/res/values*/*.xml
        res+=(-S "$aar/res")
    fi
    if [ -s "$aar/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")"); fi
done
for f in "$T"/aar/test/*.aar; do unpack "$f" "$T/test-classes"; done

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=vn.p.baohaspanamdinh
PROPS
