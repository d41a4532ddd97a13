#!/usr/bin/env bash
# One aapt run over the app's resources and every library's: the resource table (.ap_) and
# R.java for br.com.telridex and each library package, all with the same ids.
# Arguments: <app res dir> <libs/target> <framework-res.apk> <output dir>
set -euo pipefail
res=$1 libs=$2 framework=$3 out=$4
rm -rf "$out/gen" && mkdir -p "$out/gen"
args=()
for dir in "$libs"/res/*/; do args+=(-S "$dir"); done
packages=$(paste -sd: "$libs/packages.txt")
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -S "$res" "${args[@]}" \
  -I "$framework" -J "$out/gen" --extra-packages "$packages" -F "$out/resources.ap_"
