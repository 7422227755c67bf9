#!/bin/bash
# Compile the app's and the AARs' resources with Debian's aapt (API 29 framework):
#   - R.java for the app package and every library package that has resources
#   - target/aapt/resources.ap_ (binary resources + manifest) for Robolectric
# Usage: tools/aapt.sh <basedir> <build dir>
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt or $FW missing: run tools/install-android-tools.sh" >&2; exit 1; }
RES=(-S "$B/src/main/res")
# resources that the library stand-ins in stubs/lib need (ids their callers look up)
[ -d "$B/stubs/res" ] && RES+=(-S "$B/stubs/res")
PKGS=()
for d in "$T"/aar/*/; do
  # The old support library (bga-banner needs it) repeats androidx's resources with other attr
  # formats: its res is left out, and its R is made from the androidx resources of the same names.
  case "$d" in */com.android.support-*|*/android.arch.*) ;; *)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi;; esac
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt (v1) rejects two things that newer AARs' values.xml contain (aapt2 accepts them):
#   <id name="x"/>                      -> <item type="id" name="x"/>
#   <attr format="..." name="android:y"/> (re-typing a framework attr) -> <attr name="android:y"/>
find "$T"/aar/*/res -path '*/values*/*.xml' -print0 2>/dev/null | xargs -0 -r perl -pi -e '
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;'
#   layouts that refer to an id defined further down (@id/x): aapt wants @+id/x
find "$T"/aar/*/res -path '*/layout*/*.xml' -print0 2>/dev/null | xargs -0 -r perl -pi -e 's#="\@id/#="\@+id/#g'
GEN="$T/generated-sources/r"; OUT="$T/aapt"
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES[@]}" \
  -J "$GEN" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_"
