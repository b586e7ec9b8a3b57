#!/usr/bin/env bash
# Does for the Maven build what Maven can't: puts the AARs' classes on the class path, makes R and the
# resource package (target/app.ap_) with Debian's aapt, tells Robolectric where they are, and builds the
# stand-in native libraries of stubs/native for this machine. Run by pom.xml in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.lanlevia.dali
# R classes that the code names besides the app's own (com.kwad.sdk.R was one of these: it is the app's R).
R_PACKAGES="com.telnero.PlateLibrary:com.syrirex.dialog"

rm -rf "$T/main-src"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# 1. The AARs' classes.jar and libs/*.jar go into target/classes, where both compilers and Surefire see them.
#    What was unzipped last time is deleted first, or an earlier version's classes would shadow the new ones.
if [ -f "$T/aar/unzipped.txt" ]; then
  (cd "$T/classes" && grep -v '/$' ../aar/unzipped.txt | xargs -r -d '\n' rm -f)
fi
rm -rf "$T/aar" "$T/aar-res"
mkdir -p "$T/aar" "$T/aar-res"
: > "$T/aar/unzipped.txt"
res_dirs=() extra_packages=$R_PACKAGES
for aar in $(tr ':' '\n' < "$T/aars.txt"); do
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$T/classes"
    unzip -Z1 "$jar" >> "$T/aar/unzipped.txt"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$name"
    res_dirs+=(-S "$T/aar-res/$name")
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      extra_packages="$extra_packages:$pkg"
    fi
  fi
done
rm -rf "$T/classes/META-INF/"*.SF "$T/classes/META-INF/"*.RSA "$T/classes/META-INF/"*.DSA "$T/classes/module-info.class" \
  "$T/classes/META-INF/versions/"*/module-info.class

# 2. The AARs' resources are written for aapt2; aapt v1 wants a few forms otherwise.
find "$T/aar-res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
  s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
  s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;
  s{<dimen name="([^"]*)">(-?[0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
'
find "$T/aar-res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
# <macro name="m">value</macro>: each @macro/m is replaced by its value, and the macros are dropped.
perl -e '
  my %m; my @files = @ARGV;
  for my $f (@files) { open my $h, "<", $f or next; local $/; my $t = <$h>;
    while ($t =~ m{<macro name="([^"]*)">([^<]*)</macro>}g) { $m{$1} = $2 } }
  for my $f (@files) { open my $h, "<", $f or next; local $/; my $t = <$h>; close $h; my $o = $t;
    $t =~ s{\s*<macro name="[^"]*">[^<]*</macro>}{}g;
    1 while $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
    if ($t ne $o) { open my $w, ">", $f; print $w $t } }
' $(find "$T/aar-res" -name '*.xml')

# 3. androidx.core and material use framework resources newer than Debian's framework-res (API 29).
#    A second include package "android" holds the public ones it lacks, each at its real id (read from
#    android-all's android.R), with placeholder values: Robolectric's own framework has the real ones.
EXTRA="$T/android-extra"
if [ ! -f "$EXTRA/android-extra.apk" ]; then
  rm -rf "$EXTRA"; mkdir -p "$EXTRA/res/values"
  aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\):.*/\1/p' | sort -u > "$EXTRA/have.txt"
  all_jar=$(cat "$T/android-all.txt")
  for type in attr bool color dimen drawable fraction id integer string style array plurals; do
    javap -constants -cp "$all_jar" "android.R\$$type" 2>/dev/null \
      | sed -n "s/.*public static final int \([A-Za-z0-9_]*\) = \(-\?[0-9]*\);/$type \1 \2/p"
  done > "$EXTRA/all.txt"
  perl -e '
    my %have; open my $h, "<", $ARGV[0]; while (<$h>) { chomp; $have{$_} = 1 }
    open my $a, "<", $ARGV[1]; open my $v, ">", $ARGV[2]; open my $p, ">", $ARGV[3];
    print $v "<resources>\n"; print $p "<resources>\n";
    my %value = (bool => "<bool name=\"%s\">false</bool>", color => "<color name=\"%s\">#ff000000</color>",
      dimen => "<dimen name=\"%s\">0dp</dimen>", drawable => "<drawable name=\"%s\">#00000000</drawable>",
      fraction => "<fraction name=\"%s\">0%%</fraction>", id => "<item type=\"id\" name=\"%s\"/>",
      integer => "<integer name=\"%s\">0</integer>", string => "<string name=\"%s\"></string>",
      style => "<style name=\"%s\"/>", array => "<array name=\"%s\"/>",
      plurals => "<plurals name=\"%s\"><item quantity=\"other\"></item></plurals>",
      attr => "<attr name=\"%s\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>");
    while (<$a>) { my ($type, $field, $id) = split; my $name = $field;
      $name =~ s/_/./g if $type eq "style";
      next if $have{"$type/$name"} || $have{"$type/$field"};
      printf $v "  $value{$type}\n", $name;
      printf $p "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $type, $name, $id & 0xffffffff }
    print $v "</resources>\n"; print $p "</resources>\n";
  ' "$EXTRA/have.txt" "$EXTRA/all.txt" "$EXTRA/res/values/values.xml" "$EXTRA/res/values/public.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$EXTRA/AndroidManifest.xml"
  aapt package -f -x -M "$EXTRA/AndroidManifest.xml" -S "$EXTRA/res" -F "$EXTRA/android-extra.apk" > "$EXTRA/aapt.log" 2>&1 \
    || { cat "$EXTRA/aapt.log"; exit 1; }
fi

# 4. R (final ids) for the app and every package that has resources, and the resource package.
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -I "$EXTRA/android-extra.apk" \
  -J "$T/generated-sources/r" -F "$T/app.ap_" --extra-packages "$extra_packages" > "$T/aapt.log" 2>&1 \
  || { grep -v 'entry count' "$T/aapt.log"; exit 1; }

# 5. Robolectric's default resource mode reads these three keys.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$APP_PACKAGE
EOF

# 6. Stand-in native libraries (stubs/native/<name>/*.c -> target/native/lib<name>.so).
if [ -d stubs/native ]; then
  mkdir -p "$T/native"
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  for dir in stubs/native/*/; do
    lib=$(basename "$dir")
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/lib$lib.so" "$dir"*.c
  done
fi
