#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (pom.xml).
# - unpacks the classes of the AARs that Maven copied to target/aar (app) and target/aar-test
#   (test only) into target/classes and target/test-classes;
# - links src/main/res with each AAR's res using Debian's aapt against framework-res.apk, which
#   gives target/aapt/resources.ap_ and the R classes (the app's and each library's) in
#   target/aapt/gen;
# - tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
out="$target/aapt"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$out"
mkdir -p "$out/gen" "$out/unpacked" "$target/classes" "$target/test-classes/com/android/tools"

unpack_classes() { # aar, destination
    local dir="$out/unpacked/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$2"
    fi
}

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    unpack_classes "$aar" "$target/classes"
    dir="$out/unpacked/$(basename "$aar" .aar)"
    # Only libraries with resources get an R class.
    # The old support libraries' resources repeat androidx core's in other formats; their code
    # uses none of them here.
    if [ -s "$dir/R.txt" ] && [[ "$(basename "$aar")" != support-* ]]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id name=".."/> nor a format on an android: attr in a
            # declare-styleable.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
                s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
                s{(<declare-styleable\b.*?</declare-styleable>)}{ my $s = $1;
                    $s =~ s{(<attr\b[^>]*>)}{ my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; $a }ge; $s }gse;
            ' {} +
            res_args+=(-S "$dir/res")
        fi
    fi
done
for aar in "$target"/aar-test/*.aar; do
    [ -e "$aar" ] && unpack_classes "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$out/gen" --extra-packages "$extra" \
    -F "$out/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.peldetro.draw3d
PROPS
