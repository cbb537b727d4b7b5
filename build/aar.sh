#!/usr/bin/env bash
# Called by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the classes of the AARs
# listed in target/aar/{main,test}.txt into target/classes (test-only ones into target/test-classes), without the
# R classes they bundle, then links the app's resources and the libraries' with Debian's aapt into
# target/resources.apk, generating R for the app and every library package, and tells Robolectric where it is.
set -euo pipefail
t=$PWD/target; w=$t/aar/x; r=$t/generated-sources/r
rm -rf "$w" "$r"; mkdir -p "$w" "$r"
unpack() { # main|test, class folder
  tr ':' '\n' < "$t/aar/$1.txt" | while read -r a || [ -n "$a" ]; do
    [ -n "$a" ] || continue
    d=$w/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$w/$1"; done
  done
  mkdir -p "$w/$1" "$2"
  find "$w/$1" \( -name R.class -o -name 'R$*.class' -o -path '*/META-INF/MANIFEST.MF' \) -delete
  cp -a "$w/$1/." "$2/"
}
unpack main "$t/classes"
unpack test "$t/test-classes"
S=(); P=()
for d in "$w"/*/; do
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on an android: attr
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e 's{<id (name="[^"]*")\s*/>}{<item type="id" $1/>}g;
      s{<attr\b[^>]*>}{my $a = $&; $a =~ s/\s*format="[^"]*"// if $a =~ /name="android:/; $a}ge' {} +
    S+=(-S "$d/res")
  fi
  [ ! -s "$d/R.txt" ] || P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the API-33 framework table (aapt v1 reads neither android-all 13's zip64 jar nor the API-35 table)
(cd "$t/framework" && jar -c -M -0 -f ../framework.apk resources.arsc AndroidManifest.xml)
A=(); [ ! -d src/main/assets ] || A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I "$t/framework.apk" -J "$r" -F "$t/resources.apk" --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zaldelia.sp\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.apk" > "$t/test-classes/com/android/tools/test_config.properties"
