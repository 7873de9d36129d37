#!/usr/bin/env bash
# Called by the build (pom.xml): unzips the AARs that Maven copied, puts their classes beside the
# app's, and lets Debian's aapt make R and the resource package from the app's and the AARs' res.
# Arguments: the AAR folder, the R source folder, the classes folder, the resource package.
set -e
aars=$1 rdir=$2 classes=$3 apk=$4 top=$(cd "$(dirname "$0")" && pwd)
res=() pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt 1 takes no <id name="x"/> in values
    find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p "$rdir"
aapt package -f -m -J "$rdir" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
