#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{main,test}, puts their classes into target/classes and target/test-classes, and
# compiles src/main/res with the main AARs' res into target/resources.ap_ and their R classes.
set -e
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
rm -rf target/aarx "$gen"
mkdir -p "$gen" target/aarx target/classes target/test-classes
res=() pkgs=()
for aar in target/aar/*/*/*.aar; do
  scope=$(basename "$(dirname "$(dirname "$aar")")")
  if [ "$scope" = test ] && [ -e "target/aar/main/${aar#target/aar/test/}" ]; then continue; fi
  x=target/aarx/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$x"
  dest=target/classes; [ "$scope" = test ] && dest=target/test-classes
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi; done
  if [ "$scope" = main ] && [ -d "$x/res" ]; then
    # aapt v1 knows neither the <id/> shorthand nor android:lStar (framework-res.apk is API 29).
    sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' "$x"/res/values*/*.xml
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
# The app's own R is the one in src/main/java, whose ids res/values/public.xml pins.
rm "$gen/com/example/myapplication/R.java"
