#!/usr/bin/env bash
# Usage: aapt-build.sh <basedir> <build dir> <app package> <framework-res.apk>
# Needs the .aar files copied by maven-dependency-plugin (copy-dependencies) into <build>/aar-files/{main,test}/.
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; FW=$4
AAR_MAIN=$OUT/aar/main; AAR_TEST=$OUT/aar/test
# unzip each .aar into its own folder (once)
for scope in main test; do
  for f in "$OUT/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d="$OUT/aar/$scope/$(basename "$f" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -qo "$f" -d "$d"
      # aapt 1 does not know the <id name=".."/> short form that AGP writes into AAR values.xml
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        # aapt 1 rejects a format on an android: attr inside declare-styleable (constraintlayout 2.x: format="float" name="android:alpha")
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
      fi
    fi
  done
done
GEN=$OUT/android/r-src; RES_OUT=$OUT/android; CLASSES=$OUT/classes; TCLASSES=$OUT/test-classes
mkdir -p "$GEN" "$RES_OUT" "$CLASSES" "$TCLASSES"

# --- AAR classes onto the class path: unzip classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes)
unzip_aars() { # dir dest
  local d
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    local stamp="$2/.aar-$(basename "$d")"
    [ -f "$stamp" ] && continue
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$2"
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"; done; fi
    touch "$stamp"
  done
}
unzip_aars "$AAR_MAIN" "$CLASSES"
[ -d "$AAR_TEST" ] && unzip_aars "$AAR_TEST" "$TCLASSES"

# --- resource folders: app first (highest priority), then the libraries
RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
for d in "$AAR_MAIN"/*/ "$AAR_TEST"/*/; do
  [ -d "$d" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -d "$d/assets" ]; then ASSET_ARGS+=(-A "${d}assets"); fi
done
# aapt 1 cannot resolve @id/x used before the @+id/x that declares it in the same layout (material 1.4 layouts do that):
# declare every @+id of every res folder up front in a values file of an extra, lowest-priority res folder
IDS_RES=$RES_OUT/ids-res; rm -rf "$IDS_RES"; mkdir -p "$IDS_RES/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES_ARGS[$i]}" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS_RES/values/ids.xml"
RES_ARGS+=(-S "$IDS_RES")

# --- manifest: the app's own (there is no manifest merger on Maven Central); copied as the "merged" manifest
cp "$BASE/src/main/AndroidManifest.xml" "$RES_OUT/AndroidManifest.xml"

# R classes of the library packages: tools/lib-r.py writes each with only the symbols in its R.txt (final ids from the app R.txt)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$RES_OUT/AndroidManifest.xml" -I "$FW" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" \
  --output-text-symbols "$RES_OUT" \
  -F "$RES_OUT/resources.ap_"

python3 "$BASE/tools/lib-r.py" "$RES_OUT/R.txt" "$GEN" "$PKG" "$AAR_MAIN"/*/ "$AAR_TEST"/*/ "$BASE"/stubs/*/

# --- R classes: compiled here, once, by javac straight into target/classes (on every class path: kapt, kotlinc,
#     javac, surefire). The R.java files are not source roots, so kapt, kotlinc and javac do not parse them again.
find "$GEN" -name R.java > "$RES_OUT/r-sources.txt"
javac -J-Xmx2g -nowarn -encoding UTF-8 --release 8 -d "$CLASSES" @"$RES_OUT/r-sources.txt"

# --- Robolectric: where the binary resources are (read from the test class path)
mkdir -p "$TCLASSES/com/android/tools"
cat > "$TCLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$RES_OUT/AndroidManifest.xml
android_resource_apk=$RES_OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files ($(cat $(find "$GEN" -name R.java) | wc -l) lines), apk $(stat -c %s "$RES_OUT/resources.ap_") bytes"
