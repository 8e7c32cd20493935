#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar to use: their classes join target/classes, so
# they are on the compile and test class paths; their res/ is linked with src/main/res by Debian's
# aapt into R (for the app and each library package) and target/resources.ap_; their assets/ go to
# target/assets. Robolectric loads the last two (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/assets $t/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}/
  unzip -qo "$aar" -d "$d"
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$d"res ]; then res+=(-S "${d}res"); fi
  if [ -d "$d"assets ]; then cp -r "$d"assets/. $t/assets/; fi
  packages+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ -A $t/assets
