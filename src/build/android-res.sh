#!/bin/sh
# Unpacks the AndroidX AARs that Maven copied to target/aars, puts their classes into
# target/classes and has Debian's aapt make R (the app's and each AndroidX package's) and the
# resource package target/resources.ap_ that Robolectric reads.
set -e
cd "$(dirname "$0")/../.."
target=$(pwd)/target
res=""
packages=""
mkdir -p "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    python3 -m zipfile -e "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then python3 -m zipfile -e "$jar" "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 takes ids only as <item type="id" .../>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)[ ]*\/>/<item type="id" name=\1\/>/g' {} +
        res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
