#!/usr/bin/env bash
# Makes R (and resources.ap_) with Debian's aapt2 from the AARs' res/ and src/main/res, for the app and Robolectric.
# Usage: build/aapt.sh <project root> <out folder>
set -euo pipefail
root=$1; out=$2
aars=$root/build/aars/target/aar-res
fw=/usr/share/android-framework-res/framework-res.apk
# packages whose R.java stands in the tree with fixed values: no generated twin
intree="androidx.cardview androidx.lifecycle.ktx androidx.lifecycle.viewmodel.ktx androidx.savedstate.ktx com.weldavik.prefs com.weldavik.prefs.gson"
rm -rf "$out/flat" "$out/r"; mkdir -p "$out/flat" "$out/r"
extra=""
for d in "$aars"/*/; do
  name=$(basename "$d")
  case "$name" in *-28.0.0|support-*) continue;; esac   # the old support library's resources clash with AndroidX's
  pkg=$(cat "$d/package.txt" 2>/dev/null || true)
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$out/flat/$name.zip"; fi
  if [ -n "$pkg" ] && ! tr ' :' '\n\n' <<<"$intree:$extra" | grep -qxF -- "$pkg"; then extra="$extra:$pkg"; fi
done
# packages of bundled SDK code in the tree that reads its own R
for pkg in com.lorvera.sdk com.vpon.ads; do extra="$extra:$pkg"
done
aapt2 compile --dir "$root/src/main/res" -o "$out/flat/app.zip"
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt2 link -o "$out/resources.ap_" --manifest "$root/src/main/AndroidManifest.xml" -I "$fw" --auto-add-overlay \
  --non-final-ids --java "$out/r" --extra-packages "${extra#:}" --stable-ids "$root/build/stable-ids.txt" \
  "${assets[@]}" $(ls "$out"/flat/*.zip | grep -v '/app.zip$' | sed 's/^/-R /') -R "$out/flat/app.zip"
