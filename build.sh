#!/usr/bin/env bash
# Called by Maven in generate-sources. Unpacks the aars that Maven copied to target/aars, puts their
# classes in target/classes, compiles the app's and the libraries' resources with Debian's aapt
# (aapt1, against framework-res.apk of API 29) into target/resources.ap_ with the libraries' R
# classes, and writes Robolectric's test_config.properties. The app's own R.java is committed; its
# ids come from src/main/res/values/public.xml.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
t=$base/target
x=$t/aar
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  d=$x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

rm -rf "$t/classes/module-info.class" "$t/classes/META-INF/versions"

# What aapt1 cannot read in the libraries' resources: folders for API 30 and up, the lStar attr of
# API 31, <id name>, percent dimens, formats on android: attrs in styleables, and macros.
find "$x" -path '*/res/*' -maxdepth 3 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' \
  -exec rm -rf {} +
macros=$(cat "$x"/*/res/values/*.xml | perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g')
find "$x" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;
  s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
  s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
  s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;'
echo "$macros" | perl -e '
  my %m = map { chomp; split /\t/ } grep { /\t/ } <STDIN>;
  for my $f (@ARGV) { local $/; open my $i, "<", $f; my $s = <$i>; close $i;
    next unless $s =~ s/\@macro\/([\w.]+)/$m{$1}/g; open my $o, ">", $f; print $o $s; close $o }
' $(grep -rl '@macro/' "$x" --include='*.xml' || true)
find "$x" -path '*/res/*' -name '*.xml' -not -path '*/res/values*' -print0 | xargs -0 sed -i 's/"@id\//"@+id\//g'

# aapt1 knows foregroundServiceType only up to API 29, without "camera"; Android reads the manifest as
# it is.
sed 's/ android:foregroundServiceType="camera"//' src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
custom=${pkgs[0]}
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$t/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -F "$t/resources.ap_" -J "$t/generated-sources/r" --custom-package "$custom" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mitetro.vision
EOF
