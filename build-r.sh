#!/usr/bin/env bash
# Makes R.java and the resources apk with aapt v1: the app's res and assets, and the res of each unpacked AAR.
# Args: <unpacked AAR folder> <R output folder> <resources apk> <framework-res.apk>
set -euo pipefail
aars=$1 rdir=$2 apk=$3 framework=$4
cd "$(dirname "$0")"
res=(-S src/main/res) pkgs=()
for d in "$aars"/*/; do
  name=$(basename "$d")
  # androidx res repeats the support library's attrs, which aapt v1 refuses; their R classes still come from --extra-packages
  if [ -d "$d/res" ] && [[ $name != androidx.* ]]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$rdir" -F "$apk"
