#!/bin/sh
# Run by Maven before compiling: unpacks the aars that copy-dependencies put in target/aar
# (their classes go to target/classes) and packages the app's and the libraries' resources
# with Debian's aapt into target/resources.apk, with each library's R class.
set -e
cd target
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked generated-sources/r classes
res="-S ../src/main/res"
packages=""
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d classes
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither <id name="x"/> nor the API 31 attributes of core-splashscreen.
        rm -rf "$dir/res/values-v31"
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
        packages="$packages${packages:+:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$packages" -F resources.apk
# The app's own R.java is committed under src/main/java with its ids.
rm generated-sources/r/com/lorderex/app3856ei/R.java
