#!/usr/bin/env bash
# aapt.sh BASEDIR TARGET FRAMEWORK_RES_APK: unzips the AARs onto the class path, makes R and the resources apk.
set -euo pipefail
base=$1; t=$2; fw=$3
mkdir -p "$t/classes" "$t/test-classes" "$t/aapt" "$t/generated-sources/aapt"
# the bundled database R.raw.xcz_150, made from its SQL
rm -rf "$t/res"; mkdir -p "$t/res/raw"; sqlite3 "$t/res/raw/xcz_150.db" < "$base/src/main/sql/xcz_150.sql"
res=(-S "$base/src/main/res" -S "$t/res"); pkgs=(cn.leancloud.chatkit)   # first -S wins, so app res override library res
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for f in "$t/aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$t/aar/x/$scope/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    [ "$scope" = main ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
rm -rf "$t/generated-sources/aapt"/*
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" \
  -J "$t/generated-sources/aapt" -F "$t/aapt/resources.ap_"
cp "$base/src/main/AndroidManifest.xml" "$t/aapt/AndroidManifest.xml"
