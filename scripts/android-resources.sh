#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks the AAR dependencies onto the class path, runs aapt once
# over the app's and the libraries' resources, and writes an R class for every library package.
set -euo pipefail
base=$1; target=$2; frameworkres=$3
aars=$target/aars; gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes"

unpack() { # $1 aar, $2 class output folder
  local dir=$aars/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar) # group's last part: two runtime-1.1.1
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  echo "$dir"
}

IFS=: read -r -a main <<< "$(cat "$target/aars-main.txt")"
IFS=: read -r -a test <<< "$(cat "$target/aars-test.txt")"
resargs=(); dirs=()
for aar in "${main[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$target/classes"); dirs+=("$dir")
  [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
done
for aar in "${test[@]}"; do
  [ -n "$aar" ] || continue
  case " ${main[*]} " in *" $aar "*) continue ;; esac
  unpack "$aar" "$target/test-classes" > /dev/null
done

out=$target/r-symbols; mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${resargs[@]}" -I "$frameworkres" -J "$gen" --output-text-symbols "$out" -F "$target/resources.ap_"

# One R class per library package, with the library's symbols at the app's values.
python3 - "$out/R.txt" "$gen" "${dirs[@]}" <<'PY'
import os, re, sys
app_txt, gen, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
values = {}
for line in open(app_txt):
    kind, typ, name, val = line.rstrip('\n').split(' ', 3)
    values[(typ, name)] = (kind, val)
for lib in libs:
    rtxt, manifest = os.path.join(lib, 'R.txt'), os.path.join(lib, 'AndroidManifest.xml')
    if not os.path.isfile(rtxt) or not os.path.getsize(rtxt):
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    types = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) < 4 or (parts[1], parts[2]) not in values:
            continue
        types.setdefault(parts[1], []).append(parts[2])
    path = os.path.join(gen, *pkg.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ, names in types.items():
            f.write('  public static final class %s {\n' % typ)
            for name in names:
                kind, val = values[(typ, name)]
                f.write('    public static final %s %s = %s;\n' % (kind, name, val))
            f.write('  }\n')
        f.write('}\n')
PY
