#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R for the app, the core and every AAR with
# Debian's aapt, in one run so that every R class shares one id set; Robolectric reads the
# resources through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=() pkgs="pt.cytafen.core.ggutils:pt.cytafen.core.ggstyles:pt.cytafen.core.gggoogmaps"
unpack() { # $1 aar, $2 folder its classes go to
  local name d
  name=$(basename "$1" .aar); d="$t/aar/x/$name"
  unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ]; then
    # aapt 1 takes no <id name="x"/> tag in values
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=":$(sed -nE 's/.*<manifest[^>]*package="([^"]*)".*/\1/p' <(tr '\n' ' ' < "$d/AndroidManifest.xml"))"
  fi
}
for a in "$t"/aar/main/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  --custom-package pt.cytafen.winetravel --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=pt.cytafen.winetravel
EOF
