#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, makes the R classes
# and the resource package with Debian's aapt, and ISmsInterface with Debian's aidl.
set -euo pipefail
cd "$(dirname "$0")"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/android
# Nothing to do when no input changed since the last run.
if [ -f "$t/resources.ap_" ] && [ -d "$t/classes/androidx" ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml \
    src/main/res src/main/aidl -newer "$t/resources.ap_" | head -n 1)" ]; then
  exit 0
fi
rm -rf "$t/aar" "$gen"
mkdir -p "$t/aar" "$gen" "$t/classes" "$t/test-classes"

res_dirs=()
packages=()
for scope in compile runtime test; do
  [ "$scope" = test ] && out=$t/test-classes || out=$t/classes
  for aar in "$t"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
      # What Debian's aapt (v1) refuses in these libraries' resources, rewritten.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res_dirs+=(-S "$dir/res")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_dirs[@]}" \
  -J "$gen" --custom-package ru.dalvetix.smsautomator --extra-packages "$extra" \
  -F "$t/resources.ap_"

for f in $(find src/main/aidl -name '*.aidl'); do
  aidl --lang=java -Isrc/main/aidl -o "$gen" "$f"
done
