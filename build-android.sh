#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): what the Android build would do, with Debian's aapt.
# - unpacks each AAR that target/aars-main.txt lists into target/aar, its classes into target/classes
#   (test-only AARs, from target/aars-test.txt, into target/test-classes);
# - packages the app's resources with the AARs' into target/whereareu.ap_ and writes the libraries'
#   R classes; the app's own R is the committed one, whose ids src/main/res/values/public.xml pins;
# - tells Robolectric where the resources are (com/android/tools/test_config.properties).
# $1: Debian's framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

main_aars=$(tr ':' '\n' < "$target/aars-main.txt")
res=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    classes=$target/test-classes
    if grep -qxF "$aar" <<< "$main_aars"; then
        classes=$target/classes
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        # The support library's attributes clash with androidx's: its R classes come from androidx's.
        if [ -d "$dir/res" ] && [[ "$aar" != */com/android/support/* ]]; then
            res+=(-S "$dir/res")
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
done

# aapt 1 does not read some aapt2-era syntax of the newer AARs: written here in its older form.
find "$target/aar" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"( /|/)>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
find "$target/aar" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${res[@]}" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/whereareu.ap_"
rm "$target/generated-sources/r/it/JalroRix/whereareu/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/whereareu.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=it.JalroRix.whereareu
EOF
