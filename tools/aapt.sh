# Compiles the app and AAR resources with Debian's aapt (v1), makes R.java and the resource apk Robolectric loads,
# and explodes the AARs' classes onto the classpath. Args: <basedir> <builddir> <app package> <extra R packages (colon-separated)>
set -euo pipefail
BASE="$1"; OUT="$2"; PKG="$3"; EXTRA_IN="${4:-}"
AARS="$OUT/aars"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$OUT/generated-sources/r" "$OUT/aapt"
mkdir -p "$OUT/generated-sources/r" "$OUT/aapt/assets"
# unzip every AAR copied by maven-dependency-plugin:copy-dependencies (plexus has no 'aar' unarchiver)
rm -rf "$OUT/aars" "$OUT/test-aars"
for kind in main test; do
  dest="$OUT/aars"; [ $kind = test ] && dest="$OUT/test-aars"
  mkdir -p "$dest"
  for a in "$OUT/aar-files/$kind"/*.aar; do
    [ -f "$a" ] || continue
    d="$dest/$(basename "$a" .aar)"; mkdir -p "$d"
    (cd "$d" && jar xf "$a")
  done
done
# aapt v1 does not know aapt2's <id name=".."/> tag: rewrite to <item type="id" name=".."/>
find "$OUT/aars" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/aapt/assets/"
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/aapt/assets/"
EXTRA=$(printf '%s\n' "${PKGS[@]}" $(echo "$EXTRA_IN" | tr ':' ' ') | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  -A "$OUT/aapt/assets" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/aapt/resources.ap_" \
  --extra-packages "$EXTRA"
set +x
# Put every AAR's classes.jar (and libs/*.jar) on the compile+test classpath by exploding them into target/classes
mkdir -p "$OUT/classes"
for j in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do
  [ -f "$j" ] && (cd "$OUT/classes" && jar xf "$j")
done
# test-scoped AARs (androidx.test:monitor etc. pulled by robolectric) -> target/test-classes
mkdir -p "$OUT/test-classes"
for j in "$OUT"/test-aars/*/classes.jar "$OUT"/test-aars/*/libs/*.jar; do
  [ -f "$j" ] && (cd "$OUT/test-classes" && jar xf "$j")
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
echo "aapt.sh: R packages: $PKG:$EXTRA"
