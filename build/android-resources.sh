#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path (target/classes),
# links src/main/res with every AAR's res through Debian's aapt into the R classes and a resource apk,
# and tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
U=$T/aars-unpacked
R=$T/generated-sources/r
mkdir -p "$U" "$T/classes" "$R" "$T/test-classes/com/android/tools"

# The framework's resource table for aapt's -I: android-all 14's (aapt 1 reads it; it cannot read 15's).
if [ ! -f $T/framework.apk ] || [ $T/framework/resources.arsc -nt $T/framework.apk ]; then
  (cd $T/framework && rm -f ../framework.apk && zip -q -0 ../framework.apk AndroidManifest.xml resources.arsc)
fi

packages=()
resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$U/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 knows neither <id name=".."/> items nor <macro>; an attribute named twice in one styleable is dropped
      python3 build/fix-values.py "$dir/res"
    fi
    touch "$dir/.done"
  fi
  # Kotlin finds the top-level functions of a library (isVisible, viewModelScope, ...) through its .kotlin_module
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -n "$jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
  done
  pkg=$(python3 -c "import re,sys;print(re.search(r'package=\"([^\"]+)\"',open(sys.argv[1]).read()).group(1))" "$dir/AndroidManifest.xml")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$pkg")
  fi
done

# R packages that the code imports beside the app's own
packages+=(com.yandex.passport com.yandex.bank.widgets com.yandex.metrica.push)
extra=$(IFS=:; echo "${packages[*]}")

stamp=$T/resources.stamp
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml build/android-resources.sh -newer $stamp 2>/dev/null | head -1)" ]; then
  rm -rf "$R" && mkdir -p "$R"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I $T/framework.apk --extra-packages "$extra" \
    -J "$R" -F $T/resources.ap_
  touch $stamp
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ru.yandex.mobile.gasstations
EOF
