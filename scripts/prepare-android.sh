#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. copies src/main/java and stubs/ into target/included-sources, less the files named in outside-build.txt;
#  2. unpacks each AAR's classes (and libs/*.jar) into target/classes (test AARs into target/test-classes)
#     and its res into target/aar/<name>/res, with the rewrites Debian's aapt v1 needs;
#  3. links the app's res with every AAR's res through aapt into target/resources.ap_ and R classes
#     under target/generated-sources/r, for the app's R packages and each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/included-sources" "$T/generated-sources/r" "$T/aar"
mkdir -p "$T/included-sources" "$T/generated-sources/r" "$T/aar" "$T/classes" "$T/test-classes"
cp -r src/main/java/. "$T/included-sources/"
[ -d stubs ] && cp -r stubs/. "$T/included-sources/"
rm -rf "$T/included-sources/host"  # stubs/host: Robolectric host stand-ins, compiled with the tests
if [ -f outside-build.txt ]; then
  while IFS= read -r p; do
    [ -n "$p" ] && rm -f "$T/included-sources/${p#src/main/java/}"
  done < outside-build.txt
fi

packages=(io.moj.motion.timeline io.moj.motion.timeline.databinding io.moj.motion.logger io.moj.motion.base io.moj.mobile.module.utility.android
          io.moj.mobile.android.motion.generic io.moj.motion.data)
res_args=(-S src/main/res)
unpack() { # $1 aar, $2 classes folder
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aar-files/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar-files/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
