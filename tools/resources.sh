#!/usr/bin/env bash
# Build steps. "unpack": unpacks each AAR of target/aar-files into its own folder of target/aars.
# "link": compiles the resources of every unpacked AAR and of src/main/res with aapt2, links them (and the AARs'
# assets) against Debian's framework-res.apk into target/resources.ap_ and writes the R classes (the app's and each
# library's).
set -euo pipefail
step=$1; base=$2; target=$3
aars=$target/aars
if [ "$step" = unpack ]; then
  mkdir -p "$aars"
  for aar in "$target"/aar-files/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    [ -d "$dir" ] && [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
  done
  exit 0
fi
flat=$target/aapt; gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$flat" "$gen"
libs=(); assets=(); packages=(com.albelix.myfitapplib com.shockwave.pdfium)
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ]; then assets+=(-A "$dir/assets"); fi
  [ -d "$dir/res" ] || continue
  if [ ! -f "$flat/$name.zip" ]; then
    aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
  fi
  libs+=(-R "$flat/$name.zip")
done
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.albelix.factorgym$' | sort -u | paste -sd: -)
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" "${libs[@]}" -R "$flat/app.zip" \
  --auto-add-overlay --stable-ids "$base/src/main/res-ids.txt" "${assets[@]}" \
  --java "$gen" --extra-packages "$extra" -o "$target/resources.ap_"
