#!/usr/bin/env bash
# Unpacks the Android libraries (.aar) copied to target/aar: their classes go to target/classes
# (the classpath of the app module), their resources to target/res/<name> and their manifests
# to target/manifests/<name>.xml, for aapt and the manifest merger of the app module.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf res manifests unpacked && mkdir -p classes res manifests unpacked
: > packages.txt
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d classes; done
  cp "$dir/AndroidManifest.xml" "manifests/$name.xml"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mv "$dir/res" "res/$name"
    # aapt1 rejects a format on attributes that redefine android: ones
    find "res/$name" -name '*.xml' -exec perl -pi -e 's{<attr\b[^>]*name="android:[^>]*>}{ (my $t = $&) =~ s/ format="[^"]*"//; $t }ge' {} +
  fi
  if [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> packages.txt
  fi
done
sort -u -o packages.txt packages.txt
