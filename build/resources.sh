#!/bin/bash
# Build step run by Maven (pom.xml) before the Kotlin compile: puts the classes of the AARs in
# target/aar on the class path, makes R and the resource package with Debian's aapt from the app's
# and the AARs' resources, and tells Robolectric where they are.
set -e
app=com.dratevio.hybrid.apps.remember
framework=/usr/share/android-framework-res/framework-res.apk
cd target
rm -rf aar-res gen && mkdir -p aar-res gen classes test-classes/com/android/tools
libraries=()
resources=()
for aar in aar/*.aar; do
    out=aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    if [ -d "$out/res" ]; then
        # aapt v1 takes no format on attributes that the framework defines.
        find "$out/res" -path '*/values*/*.xml' -exec sed -i -E 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
        resources+=(-S "$out/res")
    fi
    [ -s "$out/R.txt" ] && libraries+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${resources[@]}" -I "$framework" -J gen -F resources.ap_
# Each library reads its own R: one whose classes extend the app's, so that they share its ids.
r=gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$r"
for library in "${libraries[@]}"; do
    mkdir -p "gen/${library//.//}"
    {
        echo "package $library;"
        echo "public final class R {"
        sed -n "s/.*public static class \([a-z]*\) {.*/public static final class \1 extends $app.R.\1 {}/p" "$r"
        echo "}"
    } > "gen/${library//.//}/R.java"
done
javac -nowarn -d classes $(find gen -name '*.java')
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=$app
EOF
