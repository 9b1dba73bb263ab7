#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resources APK with Debian's aapt.
# Maven calls it in generate-sources, after copy-dependencies has put the AARs in <build dir>/aars.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
aars=$out/aars
work=$out/aar-unpacked
classes=$out/classes
gen=$out/generated-sources/r
mkdir -p "$work" "$classes" "$gen" "$out/test-classes/com/android/tools"

res_dirs=()
packages=(com.pelvitec.cable202111 com.priberio.decode)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # classes.jar and libs/*.jar go into the classes; a class two AARs share keeps its first copy
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      [ "$(unzip -Z1 "$jar" 2>/dev/null | grep -c '\.class$')" -gt 0 ] || continue
      unzip -q -n "$jar" -d "$classes" -x "META-INF/*" 2>/dev/null || true
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# support-compat 28 and androidx.core both define these enum attrs; aapt takes one definition only
for values in "$work"/androidx.core.core-*/res/values/values.xml; do
  [ -f "$values" ] || continue
  perl -0pi -e 's#<attr (?:format="[^"]*" )?name="(fontProviderFetchStrategy|fontProviderFetchTimeout|fontStyle)"[^>/]*>.*?</attr>#<attr name="$1"/>#gs' "$values"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" \
  -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.fenrivia.cable
PROPS
