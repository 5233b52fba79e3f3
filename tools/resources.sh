#!/usr/bin/env bash
# Builds the Android side for Maven: unpacks the AARs that Maven copied (classes onto the class path,
# res/ for aapt), links the app's and the libraries' resources with Debian's aapt 1 into R.java and
# target/resources.ap_, moves anim to type 0x01 (tools/ResTypeSwap.java) and writes Robolectric's
# test config.  Usage: tools/resources.sh <target dir> <java>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
java=$2
framework=/usr/share/android-framework-res/framework-res.apk

# What the build needs from Debian, installed once.
if ! { command -v aapt && command -v unzip && test -f "$framework"; } >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi

# One folder per AAR; main AAR classes into target/classes, test-only ones into target/test-classes.
unpack() { # <aar folder> <unpack folder> <classes folder>
    mkdir -p "$1" "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$2/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # Exit 11 only says that the jar had no META-INF to leave out.
            [ ! -e "$jar" ] || unzip -qo "$jar" -d "$3" -x 'META-INF/*' || [ $? -eq 11 ]
        done
    done
}
unpack "$target/aar/main-files" "$target/aar/main" "$target/classes"
unpack "$target/aar/test-files" "$target/aar/test" "$target/test-classes"

# aapt 1 rejects a few aapt2-only forms in the library resources.
packages=()
sources=()
for res in "$target"/aar/main/*/res; do
    [ -d "$res" ] || continue
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
    find "$res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    sources+=(-S "$res")
    packages+=("$(grep -o 'package="[^"]*"' "$(dirname "$res")/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets+=(-A "$root/src/main/assets")

gen="$target/generated-sources/aapt"
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${sources[@]}" "${assets[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

# public.xml pins anim to type 2 (aapt 1 wants attr first): swap types 1 and 2 everywhere.
"$java" "$root/tools/ResTypeSwap.java" "$target/resources.ap_" 1 2 "$gen"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ru.syronix.kinoscreen
EOF
