#!/usr/bin/env bash
# Android part of the Maven build, run in generate-sources after the AARs are unpacked:
#  - puts each AAR's classes on the class path (androidx.test's on the test class path only),
#  - links src/main/res with every AAR's res/ using Debian's aapt against its framework-res.apk,
#    generating R.java for the app and for every AAR package, and the resource APK,
#  - writes the config Robolectric reads to find the manifest, the resource APK and the package.
# Arguments: the folder the AARs are copied to (repository layout), and the Maven target folder.
set -euo pipefail
aars=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"

# Each AAR is unpacked into its own folder, named after it, so equal file names never collide.
while IFS= read -r aar; do
    [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done < <(find "$aars" -name '*.aar')

res_args=(-S "$base/src/main/res")
packages=()
while IFS= read -r manifest; do
    dir=$(dirname "$manifest")
    case "$dir" in
        "$aars"/androidx/test/*) classes="$target/test-aar-classes" ;;
        *) classes="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
    fi
done < <(find "$aars" -name AndroidManifest.xml | sort)
# The jars' manifests and signatures are theirs, not the app's.
rm -rf "$target/classes/META-INF" "$target/test-aar-classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=club.zallalix.android
CONF
