#!/usr/bin/env bash
# Generates R.java (app package + one lean R per AAR package, via gen-r.py) and the binary resources APK
# that Robolectric loads, plus com/android/tools/test_config.properties.
# Called by exec-maven-plugin at `initialize`, after copy-dependencies put the AARs into target/aar-files/main/.
# The app's manifest, res/ and assets/ live in the repository root's src/main (ROOT below), not under app/.
# AAPT_RES (optional) links another res folder instead of the root's src/main/res, for trying out a copy.
set -euo pipefail
BASE=$1; TARGET=$2; PKG=$3
PLATFORM=${4:-/usr/share/android-framework-res/framework-res.apk}   # aapt -I: Debian's framework-res.apk (API 29)
MAX_API=${5:-29}                                                   # -vNN res folders above this are dropped
ROOT=$(cd "$BASE/.." && pwd)
MANIFEST=$ROOT/src/main/AndroidManifest.xml
RES=${AAPT_RES:-$ROOT/src/main/res}
ASSETS=$ROOT/src/main/assets
GEN=$TARGET/generated-sources/r
CFG=$TARGET/generated-test-resources/aapt/com/android/tools
APK=$TARGET/resources.ap_
[ -f "$PLATFORM" ] || { echo "missing $PLATFORM: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$GEN"; mkdir -p "$GEN" "$CFG" "$TARGET/aapt-r"

# --- unzip res/ + AndroidManifest.xml of each AAR (copied by maven-dependency-plugin:copy-dependencies) ---
rm -rf "$TARGET/aar"; mkdir -p "$TARGET/aar"
for f in "$TARGET"/aar-files/main/*.aar; do
  d="$TARGET/aar/$(basename "$f" .aar)"; mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
done

# --- make the aapt2-era library resources digestible for aapt v1 ---
python3 "$BASE/tools/aapt1-compat.py" "$TARGET/aar" "$MAX_API"

# --- assets: the app's over those of each AAR (the Android build merges library assets, e.g. phone-number metadata) ---
MERGED_ASSETS=$TARGET/merged-assets; rm -rf "$MERGED_ASSETS"; mkdir -p "$MERGED_ASSETS"
for d in "$TARGET"/aar/*/; do if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$MERGED_ASSETS/"; fi; done
cp -r "$ASSETS/." "$MERGED_ASSETS/"

RES_ARGS=(-S "$RES")
for d in "$TARGET"/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 26 --target-sdk-version 34 \
  -M "$MANIFEST" "${RES_ARGS[@]}" -A "$MERGED_ASSETS" \
  -I "$PLATFORM" \
  --custom-package "$PKG" --output-text-symbols "$TARGET" \
  -J "$TARGET/aapt-r" -F "$APK"

# lean R classes: app gets all symbols, each library only those in its own R.txt (see gen-r.py)
python3 "$BASE/tools/gen-r.py" "$TARGET/R.txt" "$PKG" "$GEN" "$TARGET"/aar/*/

cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$MERGED_ASSETS
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $APK"
