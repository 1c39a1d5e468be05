#!/bin/bash
# For every AAR that Maven copied to target/aars: unzip it, put its classes.jar
# (and libs/*.jar) into target/classes, and hand its res/ to Debian's aapt, which
# writes R.java for the app package and for each AAR package, and target/resources.ap_.
set -euo pipefail
BASE=${1:?basedir}; T=$BASE/target; AARS=$T/aars
mkdir -p "$T/classes" "$T/generated-sources/r"
args=(); pkgs=()
for aar in "$AARS"/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt (v1) is stricter than aapt2 about AAR sources: rewrite <id name="x"/>,
    # drop format= on android: attrs inside declare-styleable, and turn forward @id/ refs in layouts into @+id/.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]-}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${args[@]}" \
  -A "$BASE/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
