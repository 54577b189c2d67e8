#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs and the apklib that copy-dependencies put in
# target/deps, links every res/ with Debian's aapt into R.java and target/resources.ap_, and
# writes the test_config.properties through which Robolectric finds those resources.
set -euo pipefail
t=$1
base=$(cd "$t/.." && pwd)
x=$t/unpacked
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$x"
res=(-S "$base/src/main/res")
packages=()
for f in "$t"/deps/*/*.aar "$t"/deps/*/*.apklib; do
  n=$(basename "$f"); n=${n%.*}
  scope=$(basename "$(dirname "$f")")
  rm -rf "${x:?}/$n"; mkdir -p "$x/$n"
  (cd "$x/$n" && jar xf "$f")
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  if [ -f "$x/$n/classes.jar" ]; then (cd "$out" && jar xf "$x/$n/classes.jar"); fi
  if [ "$scope" != test ] && [ -d "$x/$n/res" ]; then
    res+=(-S "$x/$n/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/$n/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=au.com.garvavo.asian
PROPS
