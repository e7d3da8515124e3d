#!/usr/bin/env bash
# Unpacks every AAR that Maven copied, puts its classes on the class path (target/classes) and
# runs aapt once to make R for the app and each library, and the resource package Robolectric reads.
set -e
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out" && mkdir -p "$out" target/classes target/generated-sources/r
res=() pkgs=()
for aar in target/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$out/$name"
    [ -f "$out/$name/classes.jar" ] && unzip -q -o "$out/$name/classes.jar" -d target/classes
    # androidx 1.0.0 resources clash with the support library's; their R classes are still made.
    case "$name" in androidx.*) ;; *) [ -d "$out/$name/res" ] && res+=(-S "$out/$name/res") ;; esac
    if [ -s "$out/$name/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
