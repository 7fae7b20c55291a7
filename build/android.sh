#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes in
# target/classes, and has aapt build R (for the app and every AAR package) and target/resources.ap_.
# Writes BuildConfig with the flavor given as $1.
set -e
gen=target/generated-sources/android
rm -rf target/aar "$gen"
mkdir -p target/aar target/classes "$gen/com/jalsatix/sdw"
res=()
pkgs=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know <id name=.../>
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's#<id name=#<item type="id" name=#g'
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_
cat > "$gen/com/jalsatix/sdw/BuildConfig.java" <<JAVA
package com.jalsatix.sdw;

public final class BuildConfig {
    public static final String FLAVOR = "$1";
}
JAVA
