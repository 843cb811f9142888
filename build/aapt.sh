#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt: unpacks the AAR libraries (their classes go to
# target/classes), pins the ids of the committed R.java with a generated public.xml, writes
# target/app.ap_ for Robolectric and the libraries' R classes to target/generated-sources/aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/public-res" "$T/generated-sources/aapt" "$T/aapt-names"
mkdir -p "$T/aar" "$T/classes" "$T/public-res/values" "$T/generated-sources/aapt" "$T/aapt-names"

RES_ARGS=() PACKAGES=()
IFS=: read -r -a AARS < "$T/aars.txt" || true
for aar in "${AARS[@]}"; do
    [ -n "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

aapt_package() {
    aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "$@" \
        "${RES_ARGS[@]}" -I "$FRAMEWORK" --extra-packages "$EXTRA" -m
}

# Pass 1: which of R.java's names the resources define (an id made by @+id also needs an <item>).
aapt_package -J "$T/aapt-names"
defined="$T/aapt-names/gardalio/co/hsp/R.java"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk -v defined="$defined" '
        BEGIN { while ((getline line < defined) > 0) {
                    if (line ~ /public static final class/) { split(line, a, " "); t = a[5] }
                    else if (line ~ /public static final int [A-Za-z0-9_]+ *=/) {
                        sub(/.*public static final int /, "", line); sub(/ *=.*/, "", line); have[t "/" line] = 1 } } }
        /public static final class/ { split($0, a, " "); type = a[5]; next }
        /public static final int [A-Za-z0-9_]+ *= *[0-9]+;/ {
            name = $5; id = $7; sub(/;/, "", id)
            if ((type "/" name) in have) {
                xml = name; if (type == "style") gsub(/_/, ".", xml)
                if (type == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", name
                printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, xml, id
            } }' src/main/java/gardalio/co/hsp/R.java
    echo '</resources>'
} > "$T/public-res/values/public.xml"

# Pass 2: the packaged resources and the libraries' R classes; the app's R.java stays the committed one.
aapt_package -S "$T/public-res" -J "$T/generated-sources/aapt" -F "$T/app.ap_"
rm -f "$T/generated-sources/aapt/gardalio/co/hsp/R.java"
