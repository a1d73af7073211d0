#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources; every input comes from the pom as an environment variable.
#  1. unzips each AAR that maven-dependency-plugin copied to $AARS_DIR/{main,test}/*.aar
#  2. unzips its classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test):
#     the output dirs are on kotlinc's, javac's and surefire's class paths already
#  3. one aapt run over the app's res and every AAR's res: the app's R.java, R.txt with the final ids,
#     and resources.ap_ (binary resources and the app's assets, for Robolectric)
#  4. an R.java per AAR package holding only that AAR's own symbols (from its R.txt), valued from the app's R.txt
# Needs: aapt android-framework-res unzip (Debian packages), bash, awk, sed.
set -euo pipefail
: "${AARS_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${MANIFEST:?}" "${RES_DIR:?}"
: "${R_GEN_DIR:?}" "${RESOURCE_APK:?}" "${FRAMEWORK_RES:?}" "${AAPT:=aapt}"
here=$(cd "$(dirname "$0")" && pwd)

for tool in "$AAPT" unzip awk sed; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

work=$AARS_DIR/x
rm -rf "$work" "$R_GEN_DIR"
mkdir -p "$work" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$R_GEN_DIR"

res_args=()
lib_dirs=()
for scope in main test; do
  out=$CLASSES_DIR; [ "$scope" = test ] && out=$TEST_CLASSES_DIR
  for aar in "$AARS_DIR/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$work/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qq -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      # keep META-INF/*.kotlin_module: kotlinc needs it to see top-level declarations (viewModelScope, ...)
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null
    done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # AARs are built with aapt2; make their values XML acceptable to aapt (v1):
      #   <id name="x"/>                      -> <item type="id" name="x"/>
      #   <attr format="f" name="android:x"/> -> <attr name="android:x"/>  (aapt1 won't re-declare framework attrs)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      res_args+=(-S "$d/res")
    fi
    # AARs whose R.txt is empty have no R class to generate
    if [ -s "$d/R.txt" ]; then lib_dirs+=("$d"); fi
  done
done

sym=$work/symbols
mkdir -p "$sym"
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$RES_DIR" "${res_args[@]}" ${ASSETS_DIR:+-A "$ASSETS_DIR"} \
  -J "$R_GEN_DIR" --output-text-symbols "$sym" \
  -F "$RESOURCE_APK"

app_pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
for d in "${lib_dirs[@]}"; do
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] || continue
  mkdir -p "$R_GEN_DIR/${pkg//.//}"
  awk -v pkg="$pkg" -f "$here/r-from-symbols.awk" "$sym/R.txt" "$d/R.txt" > "$R_GEN_DIR/${pkg//.//}/R.java"
done
echo "android-prep: $(find "$R_GEN_DIR" -name R.java | wc -l) R classes, resources in $RESOURCE_APK"
