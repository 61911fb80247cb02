#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, puts their classes on the class path and
# compiles all resources with aapt (v1) into one resource APK + R classes.
# Usage: android-res.sh <basedir> <build-dir>   (run by exec-maven-plugin)
# Needs: apt-get install aapt android-framework-res
set -euo pipefail
BASE=$1
TARGET=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=$TARGET/android

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/aars" "$OUT/r" "$OUT/resources.ap_"
mkdir -p "$OUT/aars" "$OUT/r" "$TARGET/classes" "$TARGET/test-classes"

unz() { # unz <zip> <dest-dir>
  if command -v unzip >/dev/null; then
    unzip -qqo "$1" -d "$2"
  else
    (cd "$2" && jar xf "$1")
  fi
}

declare -A SEEN=()
RES_ARGS=()
PKGS=()
N=0
# unpack_list <file with ':'-separated AAR paths> <classes dest> <1 = use res>
# The lists come from dependency:build-classpath, in Maven's resolution order
# (a library before its own dependencies), which is also the overlay order.
unpack_list() {
  local list=$1 dest=$2 withres=$3 aar dir pkg j
  local -a aars=()
  [ -s "$list" ] || return 0
  IFS=':' read -r -a aars < "$list" || true   # the file has no final newline
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] && [ -z "${SEEN[$aar]:-}" ] || continue
    SEEN[$aar]=1
    # numbered dirs: keep the order, and android.arch.core:runtime and
    # android.arch.lifecycle:runtime are both named runtime-1.1.1.aar
    N=$((N + 1))
    dir=$OUT/aars/$(printf '%03d' "$N")-$(basename "$aar" .aar)
    mkdir -p "$dir"
    unz "$aar" "$dir"
    # Maven puts no AAR on the class path: explode classes.jar and libs/*.jar
    # into target/classes (or target/test-classes), which javac and surefire see.
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    [ "$withres" = 1 ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
    fi
    # a library whose R.txt is not empty needs its own R class (same ids)
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
      if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
    fi
  done
}

unpack_list "$OUT/aars-main.txt" "$TARGET/classes" 1
unpack_list "$OUT/aars-test.txt" "$TARGET/test-classes" 0   # androidx.test monitor etc.

EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

OPT=()
STUB_RES=()
# the stand-ins' resources (stubs/res) overlay the libraries like one more library
if [ -d "$BASE/stubs/res" ]; then STUB_RES=(-S "$BASE/stubs/res"); fi
if [ -d "$BASE/src/main/assets" ]; then OPT+=(-A "$BASE/src/main/assets"); fi
# --extra-packages: aapt writes the same (full) R class, same ids, for each
if [ -n "$EXTRA" ]; then OPT+=(--extra-packages "$EXTRA"); fi

# aapt v1 takes the last -S as the base and the earlier ones as overlays, the
# first -S winning: so app res first, then libraries in dependency order.
# --auto-add-overlay is required (else "Resource at AppTheme appears in overlay
# but not in the base package"). --no-version-vectors is not required; it
# keeps <vector> drawables out of -v21, as Gradle does with
# vectorDrawables.useSupportLibrary.
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${STUB_RES[@]}" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  "${OPT[@]}" \
  -J "$OUT/r" \
  -F "$OUT/resources.ap_"

echo "android-res: $N AARs, $(( ${#RES_ARGS[@]} / 2 )) library res dirs, R classes for $(find "$OUT/r" -name R.java | wc -l) packages"
