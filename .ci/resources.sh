#!/bin/sh
# Run by Maven in target/: unpacks the support AARs onto the class path, then has aapt compile
# src/main/res with their res into R classes and the resource apk that Robolectric loads.
set -e
packages=""
for aar in dependency/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" classes
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    mkdir -p "$dir/res"
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
rm -rf r && mkdir r
aapt package -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J r -F res.apk
javac -nowarn -d classes $(find r -name R.java)
