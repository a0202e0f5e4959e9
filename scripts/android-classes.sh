#!/usr/bin/env bash
# Writes TARGET/android-classes for the build: the classes of every AAR that Maven resolved into
# TARGET/aars and of React Native's AAR, which only the npm registry serves (its android/ folder is
# a Maven repository), plus an R class for each AAR's package. R is written from the AAR's R.txt
# with the same non-zero 0x7f id for the same type and name in every package, as an app's resource
# linker gives them (library code passes these ids to View.setTag, which refuses 0).
# Usage: android-classes.sh TARGET REACT_NATIVE_VERSION
set -euo pipefail
target=$(cd "$1" && pwd)
version=$2
out=$target/android-classes
[ -f "$out/.done" ] && exit 0
work=$target/aar-work
rm -rf "$out" "$work"
mkdir -p "$out" "$work/r"
cd "$work"

npm pack --silent "react-native@$version" > /dev/null
rn=package/android/com/facebook/react/react-native/$version/react-native-$version-release.aar
tar -xzf "react-native-$version.tgz" "$rn"

for aar in "$target"/aars/*.aar "$rn"; do
  dir=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir" classes.jar 'libs/*.jar' R.txt AndroidManifest.xml || [ $? -eq 11 ]
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  if [ -s "$dir/R.txt" ]; then
    echo "@ $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    cat "$dir/R.txt"
  fi
done > r.txt

# One R.java a package; an R.txt line is "int TYPE NAME VALUE" or "int[] styleable NAME { ... }".
awk -v dir="$work/r" '
  $1 == "@" { pkg = $2; next }
  {
    type = $2; name = $3
    if ($1 == "int[]") { decl = "int[] " name " = " substr($0, index($0, "{")) }
    else if (type == "styleable") { decl = "int " name " = " $4 }
    else {
      if (!((type, name) in id)) {
        if (!(type in count)) typeIndex[type] = ++types
        id[type, name] = sprintf("0x7f%02x%04x", typeIndex[type], ++count[type])
      }
      decl = "int " name " = " id[type, name]
    }
    if ((pkg, type, name) in seen) next
    seen[pkg, type, name] = 1
    if (!((pkg, type) in body)) kinds[pkg] = kinds[pkg] " " type
    body[pkg, type] = body[pkg, type] "    public static final " decl ";\n"
  }
  END {
    for (pkg in kinds) {
      path = dir "/" pkg
      system("mkdir -p " path)
      file = path "/R.java"
      printf "package %s;\n\npublic final class R {\n", pkg > file
      n = split(substr(kinds[pkg], 2), list, " ")
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", list[i], body[pkg, list[i]] > file
      print "}" > file
      close(file)
    }
  }' r.txt
javac -nowarn -d "$out" $(find r -name R.java)
touch "$out/.done"
