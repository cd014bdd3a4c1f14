#!/usr/bin/env bash
# Bridges Maven and Android resources without Gradle or an Android SDK.
# In : the .aar files that maven-dependency-plugin copied to $target/aar/{main,test}
# Out: $target/classes           classes.jar (+ libs/*.jar) of every main AAR -> compile + test class path
#      $target/aar-test-classes  the same for test-scope AARs (androidx.test:monitor, ...) -> surefire
#      $target/generated-sources/aapt  R.java for the app and for every library package
#      $target/resources.ap_     compiled resources + binary manifest, loaded by Robolectric
set -euo pipefail
basedir=$1
target=$2
manifest=${3:-$basedir/src/main/AndroidManifest.xml}
appres=${4:-$basedir/src/main/res}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() {  # archive dest-dir   (unzip is fast; jar is the fallback that every JDK has)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$(realpath "$1")"); fi
}

resargs=(-S "$appres")   # the app's own res first: the first -S wins a clash
packages=()
for scope in main test; do
  if [ $scope = main ]; then out=$target/classes; else out=$target/aar-test-classes; fi
  mkdir -p "$out"
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip_to "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip_to "$jar" "$out"; fi
    done
    if [ $scope = main ]; then
      if [ -d "$dir/res" ]; then resargs+=(-S "$dir/res"); fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      if [ -n "$pkg" ]; then packages+=("$pkg"); fi
    fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done

gen=$target/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${resargs[@]}" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
echo "aapt: R.java for $(find "$gen" -name R.java | wc -l) packages, $target/resources.ap_"
