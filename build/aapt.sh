#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path, links the app's resources with
# theirs through Debian's aapt (R classes and the resource package Robolectric loads), and makes
# the certificate that the stand-in server of stubs/ serves https with.
# Called by Maven in generate-sources with: <framework-res.apk> <key store password>.
set -euo pipefail
cd "$(dirname "$0")/.."
android_jar=$1
password=$2
t=$PWD/target
main=$(tr ':' ' ' < "$t/aars-main.txt")
all=$(tr ':' ' ' < "$t/aars-test.txt")
stamp="$main|$all"
if [ "$(cat "$t/aars.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$t/aars" "$t/classes" "$t/test-classes"
  mkdir -p "$t/aars" "$t/classes" "$t/test-classes"
  for aar in $all; do
    dir="$t/aars/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    dest="$t/test-classes"
    case " $main " in *" $aar "*) dest="$t/classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
    fi
  done
  grep -rla 'android/support/v' "$t/classes/com/scwang" | xargs -r python3 build/jetify.py
  echo "$stamp" > "$t/aars.stamp"
fi

res_args=() packages=()
for aar in $main; do
  dir="$t/aars/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$android_jar" --custom-package projectdemo.smsf.com.projecttemplate \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=projectdemo.smsf.com.projecttemplate
PROPS

if [ ! -f "$t/truststore.p12" ]; then
  san=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | paste -sd, -)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -keystore "$t/server.p12" -storetype PKCS12 -storepass "$password" -keypass "$password" 2>/dev/null
  keytool -exportcert -alias server -keystore "$t/server.p12" -storepass "$password" -file "$t/server.cer" 2>/dev/null
  keytool -importcert -noprompt -alias server -file "$t/server.cer" -keystore "$t/truststore.p12" \
    -storetype PKCS12 -storepass "$password" 2>/dev/null
fi
