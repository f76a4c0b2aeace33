#!/usr/bin/env bash
# Links src/main/res with the AAR libraries' res through Debian's aapt (v1) into R sources and the
# resources APK that Robolectric loads; puts the AARs' classes on the class path. Run by Maven.
set -euo pipefail
MIN_SDK=21; TARGET_SDK=34
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "build-res.sh: needs aapt and $FW: apt-get install -y aapt android-framework-res (.ci/run does)" >&2
  exit 1
fi
T=target; U=$T/aar-unpacked; GEN=$T/generated-sources/aapt
rm -rf "$U" "$GEN" "$T/app-res.apk"
mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes" "$T/tmp"

SARGS=(); PKGS=()
while IFS=: read -r g a type v scope path; do
  g=${g//[[:space:]]/}
  [ "$type" = aar ] && [ -f "$path" ] || continue
  d=$U/$g.$a
  unzip -q -o "$path" -d "$d"
  case $scope in compile|runtime|provided|system) out=$T/classes; main=1;; *) out=$T/test-classes; main=0;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  [ $main = 1 ] || continue
  # an R class is needed only for libraries compiled against resources (non-empty R.txt)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
  [ -d "$d/res" ] || continue
  # what aapt v1 cannot read in aapt2-era AARs: <id name/>, format= on android: attrs, percent
  # dimens, forward @id references, and res dirs for API 30+
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
    -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  SARGS+=(-S "$d/res")
done < "$T/aar.list"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
# -S order = overlay priority (app first); --auto-add-overlay lets library-only resources in
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${SARGS[@]}" \
  -I "$FW" --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/app-res.apk"
