#!/usr/bin/env bash
# Android resource/AAR helper for a plain-Maven build (no Android SDK, no Gradle).
#   android.sh unpack <target-dir>          unpack every AAR listed by dependency:build-classpath
#   android.sh aapt   <target-dir> <basedir> <framework-res.apk>
#   android.sh keystore <target-dir> <hosts-file>   self-signed certificate of the stand-in server
# Needs: bash, unzip, aapt (Debian package "aapt"), keytool.
set -euo pipefail
cmd=$1; T=$(realpath -m "$2")
AAR=$T/aar
# the project's second resource package (the manifest's package is the first)
EXTRA_PACKAGES=com.fenbenix.sdk.account

# Rewrite aapt2-only resource syntax that Debian's aapt (v1) rejects.
sanitize_res() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    # <id name="x"/> (aapt2) -> <item type="id" name="x"/>  (savedstate 1.1, lifecycle 2.3, ...)
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    # <attr format="dimension" name="android:translationX"/> inside declare-styleable: aapt v1 says
    # "Attribute android:translationX has already been defined" -> drop the format (constraintlayout 2.1)
    s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?\bname="android:[^"]*")}{$1$2}g;
    s{(<attr\b[^>]*?\bname="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
  '
  # aapt v1 cannot resolve a forward reference "@id/x" to an id declared later with "@+id/x"
  # (material 1.4 layouts): make every reference a declaration.
  find "$res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
}

unpack() {
  # aar-main.list: AARs of compile/provided scope; aar-test.list: AARs of every scope
  # (both written by maven-dependency-plugin:build-classpath, ':'-separated, in resolution order)
  rm -rf "$AAR"; mkdir -p "$AAR" "$T/classes" "$T/test-classes"
  local main test f name dest
  IFS=: read -r -a main < "$T/aar-main.list" || true
  IFS=: read -r -a test < "$T/aar-test.list" || true
  : > "$AAR/order.txt"
  for f in "${test[@]}"; do
    [ -n "$f" ] || continue
    name=$(basename "$f" .aar)
    unzip -q -o "$f" -d "$AAR/$name"
    sanitize_res "$AAR/$name/res"
    dest=$T/test-classes
    if printf '%s\n' "${main[@]}" | grep -qxF "$f"; then
      dest=$T/classes
      echo "$name" >> "$AAR/order.txt"          # only main AARs contribute resources
    fi
    # classes.jar plus any jars the AAR bundles under libs/
    for j in "$AAR/$name/classes.jar" "$AAR/$name"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qq -o "$j" -d "$dest"
    done
  done
  echo "unpacked $(wc -l < "$AAR/order.txt") main AARs, ${#test[@]} total"
}

aapt_run() {
  local base=$1 fw=$2
  local gen=$T/generated-sources/r
  rm -rf "$gen"; mkdir -p "$gen"
  local args=(-S "$base/src/main/res") libs=() name pkg
  [ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
  local own; own=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
  while read -r name; do
    # -S order = overlay priority: the project's res first, then the AARs in resolution order
    [ -d "$AAR/$name/res" ] && [ -n "$(ls -A "$AAR/$name/res")" ] && args+=(-S "$AAR/$name/res")
    [ -d "$AAR/$name/assets" ] && args+=(-A "$AAR/$name/assets")   # e.g. qmui: QMUIWebviewBridge.js
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AAR/$name/AndroidManifest.xml" | head -1)
    # only libraries whose code uses R (non-empty R.txt) need an R class
    if [ -s "$AAR/$name/R.txt" ] && [ "$pkg" != "$own" ]; then libs+=("$pkg=$AAR/$name/R.txt"); fi
  done < "$AAR/order.txt"
  # one aapt (v1) run: R.java of the project's package (-J), the resources apk for
  # Robolectric (-F) and the merged symbol table R.txt (--output-text-symbols)
  aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$fw" \
    "${args[@]}" \
    --extra-packages "$EXTRA_PACKAGES" \
    -J "$gen" \
    -F "$T/resources.ap_" \
    --output-text-symbols "$T" 2>&1 | { grep -v 'nothing matches overlay file' || true; }
  # R classes of the libraries, with the same ids (aapt --extra-packages would copy the whole
  # merged R into every package: ~120 MB of source for this dependency set)
  perl "$(dirname "$0")/gen-r.pl" "$T/R.txt" "$gen" "${libs[@]}"
}

keystore() {
  # one certificate for every name in the hosts file; the server's key store is the clients' trust store
  local ks=$T/stub-server.p12 san
  [ -f "$ks" ] && [ "$ks" -nt "$1" ] && return 0
  san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$1")
  rm -f "$ks"
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$san" -keystore "$ks" -storetype PKCS12 -storepass stubpass -keypass stubpass 2>&1 | { grep -v 'Generating\|for: CN' || true; }
}

case $cmd in
  unpack) unpack ;;
  aapt) aapt_run "$3" "$4" ;;
  keystore) keystore "$3" ;;
  *) echo "unknown command $cmd" >&2; exit 2 ;;
esac
