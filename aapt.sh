#!/usr/bin/env bash
# Run by Maven (generate-sources) after dependency:copy-dependencies has put every AAR into target/aar:
#  1) unzip each AAR; its classes.jar (+ libs/*.jar) are unzipped into target/classes
#  2) Debian aapt: R.java for the app + every AAR package, and the binary resources apk target/resources.ap_
#  3) javac R.java into target/classes (so kotlinc and javac both see R, like the AAR classes)
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}   # the build directory (pom: ${build.dir})
OUT=$T/classes; rm -rf $T/r; mkdir -p "$OUT" $T/r $T/shim/res/values
res=(); pkgs=(); [ -d src/main/res ] && res+=(-S src/main/res)
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    # aapt2-only syntax -> aapt1: <id name=x/>, and format= on android: attrs in declare-styleable
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$OUT"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
[ -d src/main/assets ] && res+=(-A src/main/assets)
# framework-res.apk is API 29: add API 31's android:attr/lStar (used by androidx.core >= 1.7) as a 2nd -I
echo '<manifest package="android"/>' > $T/shim/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $T/shim/res/values/public.xml
aapt package -f -x -M $T/shim/AndroidManifest.xml -S $T/shim/res -F $T/shim.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -I $T/shim.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/r -F $T/resources.ap_ "${res[@]}" 2>&1 | sed '/ResourceType W/d;/Package not found for resource #01010647/d'
javac -nowarn -encoding UTF-8 -d "$OUT" $(find $T/r -name R.java)
rm -f $T/aar/*.aar   # next build re-copies exactly the AARs then resolved
