#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the AARs' classes on the classpath and links
# every resource with Debian's aapt2 into R.java and a resources apk that Robolectric loads.
set -euo pipefail
target=$1
fw=/usr/share/android-framework-res/framework-res.apk
work=$target/android
rm -rf "$work"
mkdir -p "$work/flat" "$work/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
overlays=()
packages=()
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/aar/$name
  [ -d "$dir" ] && continue # the test set repeats the main one
  unzip -q -o "$aar" -d "$dir"
  case $aar in */main/*) out=$target/classes ;; *) out=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    overlays+=(-R "$work/flat/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Framework attributes newer than Debian's framework-res (API 29), with their real ids.
mkdir -p "$work/framework/res/values"
cp build/framework-attrs.xml "$work/framework/res/values/"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$work/framework/AndroidManifest.xml"
aapt2 compile --dir "$work/framework/res" -o "$work/flat/framework.zip"
aapt2 link -x -I "$fw" --manifest "$work/framework/AndroidManifest.xml" -o "$work/framework.apk" "$work/flat/framework.zip"

aapt2 compile --dir src/main/res -o "$work/flat/app.zip"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o "$work/resources.ap_" -I "$fw" -I "$work/framework.apk" \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay --stable-ids build/stable-ids.txt \
  "${overlays[@]}" -R "$work/flat/app.zip" "${assets[@]}" \
  --java "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
