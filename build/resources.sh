#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so the AARs' classes are
# unpacked into target/classes (test AARs into target/test-classes); Debian's aapt then makes R and
# the resource apk from src/main/res and the AARs' res, and Robolectric is told where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/ids $T/generated-sources/r
mkdir -p $T/aar $T/ids/values $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

unpack() { # aar, class output folder
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    return 0
}
for f in $T/aars/main/*.aar; do unpack "$f" $T/classes; done
for f in $T/aars/test/*.aar; do unpack "$f" $T/test-classes; rm -rf "$T/aar/$(basename "$f" .aar)"; done

# aapt 10 reads res made for aapt2 after two fix-ups: no format= on android: attrs inside
# styleables, and <item type="id"> for <id>.
res=()
for d in $T/aar/*/res; do
    find "$d" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
        -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d")
done
# Layouts may use @id/x before its @+id/x: every such id is declared up front.
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res | sort -u | sed -E 's|@\+id/(.*)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > $T/ids/values/ids.xml

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -S $T/ids \
    -J $T/generated-sources/r -F $T/resources.ap_

# Library code reads its own package's R: one small R per AAR package, each nested class
# extending the app's.
APP=$T/generated-sources/r/com/fenrino/fenrino/R.java
sed -i 's/public static final class/public static class/' $APP
kinds=$(grep -oE 'public static class [a-z]+' $APP | awk '{print $4}')
for m in $T/aar/*/AndroidManifest.xml; do
    pkg=$(grep -oE 'package="[^"]+"' "$m" | head -1 | cut -d'"' -f2)
    [ "$pkg" = com.fenrino.fenrino ] || [ -z "$pkg" ] && continue
    out=$T/generated-sources/r/${pkg//.//}/R.java
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for k in $kinds; do echo "    public static class $k extends com.fenrino.fenrino.R.$k {}"; done
        echo "}"
    } > "$out"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenrino.fenrino
EOF
