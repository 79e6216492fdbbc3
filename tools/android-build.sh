#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar and puts their classes on the class path
# (target/classes), makes R.java and the resource package with Debian's aapt (the app's res linked
# with the AARs' res) and builds the sound engine's native stand-in from stubs/native.
# Arguments: project folder, framework-res.apk, java.home. Runs in target/.
set -e
base=$1; framework=$2; jdk=$3
mkdir -p classes
for aar in aar/*.aar; do
    lib=${aar%.aar}
    mkdir -p "$lib" && (cd "$lib" && "$jdk/bin/jar" xf "../$(basename "$aar")")
    for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
        [ -f "$jar" ] && (cd classes && "$jdk/bin/jar" xf "../$jar")
    done
done
res=""; packages=""
for lib in aar/*/; do
    [ -d "$lib/res" ] || continue
    res="$res -S $lib/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
done
mkdir -p generated-sources/r assets native
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "${packages#:}"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o native/libbelnefen-shared.so \
    "$base/stubs/native/belnefen-shared.c"
