#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs that Maven resolved,
# puts their classes on the class path, makes R and the resource apk with aapt, builds the
# stand-in native library from stubs/c and tells Robolectric where the resources are.
set -euo pipefail
framework=$1
target=$PWD/target
android=$target/android
mkdir -p "$android/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/native" "$target/generated-sources/aapt"

unpack() { # aar file -> folder
    local dir=$android/aar/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$1")
    fi
    echo "$dir"
}
classes() { # unpacked aar, class folder
    local jars=("$1/classes.jar")
    [ -d "$1/libs" ] && jars+=("$1"/libs/*.jar)
    for j in "${jars[@]}"; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
}

read_paths() { tr ':' '\n' < "$1" | sed '/^$/d'; }
res=()
packages=()
for aar in $(read_paths "$android/aars-main.txt"); do
    dir=$(unpack "$aar")
    [ -f "$dir/.classes" ] || { classes "$dir" "$target/classes"; touch "$dir/.classes"; }
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(read_paths "$android/aars-test.txt"); do
    grep -qF "$aar" "$android/aars-main.txt" && continue
    dir=$(unpack "$aar")
    classes "$dir" "$target/test-classes"
done

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    $([ -d src/main/assets ] && echo -A src/main/assets) -I "$framework" -m -J "$target/generated-sources/aapt" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$android/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$android/resources.apk
android_custom_package=com.icatch.mobilecam
PROPS

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" stubs/c/*.c -o "$target/native/libMaskAndWeight.so"
