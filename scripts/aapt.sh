#!/bin/bash
# Compile the app's res + every AAR's res with Debian's aapt (v1) against Android 10's framework-res.apk:
#  -> target/aapt/res.apk (resources.arsc + compiled XML), R.java for the app, for com.pelralia.iot.ble and for each
#     library package (same ids), target/aars/r.jar (javac'd R classes),
#     target/test-classes/com/android/tools/test_config.properties (where Robolectric finds them)
set -euo pipefail
T=$PWD/target; AARS=$T/aars; OUT=$T/aapt
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# nothing to do when res.apk and r.jar are newer than the manifest, the app's res and assets, and every AAR
if [ -f "$OUT/res.apk" ] && [ -f "$AARS/r.jar" ] && [ -f "$T/test-classes/com/android/tools/test_config.properties" ] && \
   [ -z "$(find "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/res" "$PWD/src/main/assets" "$AARS/main" "$AARS/test" "$0" -newer "$OUT/res.apk" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$OUT"; mkdir -p "$OUT/res" "$OUT/gen" "$OUT/classes"
sargs=(-S "$PWD/src/main/res"); pkgs=(com.pelralia.iot.ble)
for d in "$AARS"/main/* "$AARS"/test/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] || continue
  has_res=0; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=1
  has_r=0; [ -s "$d/R.txt" ] && has_r=1
  [ $has_res = 1 ] || [ $has_r = 1 ] || continue
  case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg");; esac
  [ $has_res = 1 ] || continue
  r="$OUT/res/$(basename "$d")"; cp -r "$d/res" "$r"
  python3 "$PWD/scripts/res_fix.py" "$r"
  sargs+=(-S "$r")
done
assets=(); [ -d "$PWD/src/main/assets" ] && assets=(-A "$PWD/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$PWD/src/main/AndroidManifest.xml" -I "$FW" "${sargs[@]}" "${assets[@]}" \
  --custom-package com.pelralia.ns --extra-packages "$extra" \
  -J "$OUT/gen" -F "$OUT/res.apk" 2> "$OUT/aapt.log" || { head -60 "$OUT/aapt.log" >&2; exit 1; }
# alias for the field core's ColorStateListInflaterCompat reads, whose attr res_fix.py stripped
for f in $(grep -rl 'int ColorStateListItem_lStar' "$OUT/gen"); do
  grep -q 'ColorStateListItem_android_lStar' "$f" || sed -i -E 's/^( *)public static final int ColorStateListItem_lStar *= *([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$f"
done
javac -nowarn -encoding UTF-8 --release 17 -d "$OUT/classes" $(find "$OUT/gen" -name '*.java')
jar cf "$AARS/r.jar" -C "$OUT/classes" .
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$OUT/res.apk
android_custom_package=com.pelralia.ns
PROPS
