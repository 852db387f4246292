#!/usr/bin/env bash
# Run by Maven (maven-antrun-plugin) in generate-sources, after maven-dependency-plugin has listed
# the AAR files in target/aars.txt and target/test-aars.txt. Maven puts no AAR on a class path, so
# this unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
# target/test-classes), copies its res/ for aapt v1, and runs aapt once to make R for the app and
# for every library package, and the resource APK that Robolectric loads.
set -euo pipefail
framework_res="$1"
out=target
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_aars=$(read_list "$out/aars.txt")
test_aars=$(read_list "$out/test-aars.txt")

unpack_classes() { # aar, destination
    local tmp
    tmp=$(mktemp -d)
    unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    rm -rf "$tmp"
}

res_args=(-S src/main/res)
packages=()
for aar in $main_aars; do
    unpack_classes "$aar" "$out/classes"
    dir="$out/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # aapt v1 does not read three aapt2 constructs: rewrite them in the unpacked copy.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
         s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
         s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res_args+=(-S "$dir/res")
    package=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
    # androidx.cardview's R is a source file of the app and stays as it is.
    [ "$package" = androidx.cardview ] || packages+=("$package")
done

for aar in $test_aars; do
    case " $main_aars " in *" $aar "*) ;; *) unpack_classes "$aar" "$out/test-classes";; esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework_res" \
    -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
