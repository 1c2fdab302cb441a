#!/usr/bin/env bash
# Run by Maven at generate-sources ($1: the JDK's home). Unpacks the AARs that Maven copied to
# target/aar (their classes onto the class path, their res/ to aapt), links the resources with
# Debian's aapt (R.java and the resources apk that Robolectric reads), and builds the photo-filter
# stand-in's native library from its C source.
set -euo pipefail
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    case $name in monitor-*|espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf $t/classes/META-INF $t/classes/module-info.class $t/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" stubs/src/main/c/*.c -o $t/native/libNativeImageProcessor.so
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.briverio.gallery
PROPS
