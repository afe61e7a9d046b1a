#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project folder, after
# maven-dependency-plugin has copied every AAR into target/aar/ and kotlin-android-extensions
# into target/kotlin-plugins/.
#  1. AAR classes: each AAR's classes.jar (and libs/*.jar) is unzipped into target/aar-classes
#     (class path of kotlinc and kapt, see pom.xml) and copied into target/classes (class path of
#     javac, of the Kotlin test compile and of surefire).
#  2. Resources: aapt (v1) compiles src/main/res plus every AAR's res/ against the API 29
#     framework-res.apk into target/resources.ap_ (read by Robolectric, see
#     src/test/resources/com/android/tools/test_config.properties) and writes R.java for the app
#     and for each library package into target/generated-sources/aapt.
#  3. kotlin-android-extensions on Maven Central is built for kotlin-compiler-embeddable; it is
#     rewritten for kotlin-compiler, which kotlin-maven-plugin runs.
set -euo pipefail
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
GEN=$T/generated-sources/aapt
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. AAR classes
rm -rf $T/aar-classes && mkdir -p $T/aar-classes $T/classes
res_args=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; m=$d/AndroidManifest.xml
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/aar-classes; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt v1 rejects: <id name=".."/> and a format on android: attributes
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
  fi
done
rm -f $T/aar-classes/META-INF/MANIFEST.MF
cp -a $T/aar-classes/. $T/classes/

# 2. resources
rm -rf $GEN && mkdir -p $GEN
# aapt v1 wants an id declared before a layout refers to it by @id/ (some AARs refer forward):
# declare every id named anywhere in one more resource folder
ids=$T/aapt-ids/values; mkdir -p $ids
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sed -E 's#.*id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $ids/ids.xml
res_args+=(-S $T/aapt-ids)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# the R of the bundled library copies (com.zhihu.matisse, com.hyphenate.easeim,
# com.cjt2325.cameralibrary) comes from the app's resources; androidx.cardview's R is the
# checked-in src/main/java/androidx/cardview/R.java
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -J $GEN -F $T/resources.ap_ \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" com.zhihu.matisse com.hyphenate.easeim com.cjt2325.cameralibrary | grep -vx androidx.cardview | sort -u | paste -sd:)"

# 3. kotlin-android-extensions for kotlin-maven-plugin
java scripts/Unshade.java $T/kotlin-plugins/kotlin-android-extensions-*.jar \
  $T/kotlin-plugins/android-extensions-compiler.jar
