#!/usr/bin/env bash
# Build step for the Android parts that Maven can't do by itself: unpacks each AAR's classes onto the
# class path (runtime AARs into classes/, test AARs into test-classes/), merges their assets, and runs
# Debian's aapt to make R (final ids) and the resource APK that Robolectric loads.
# Usage: android-resources.sh <build directory>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/assets" "$target/generated-sources/r"

# unzip exits 11 when the pattern to leave out (META-INF) is not in the archive.
unjar() {
    unzip -q -o "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
}

res_args=()
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$work/$scope/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$out"
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unjar "$jar" "$out"
        done
        [ "$scope" = main ] || continue
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 wants ids in values files written as items.
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
            res_args+=(-S "$dir/res")
        fi
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # androidx.cardview's R is part of the sources.
        [ -n "$package" ] && [ "$package" != androidx.cardview ] && packages+=("$package")
    done
done

[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --custom-package com.norvaza.printerservice \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
