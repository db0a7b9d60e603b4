#!/bin/sh
# Run in target/ after the AARs are opened: writes the merged AndroidManifest.xml, R.java for this
# package and for each AAR package (AAR classes read their own R, with the same ids), and res.apk,
# the resources that Robolectric loads.
set -e
S= P=
for d in aar/*; do
  [ ! -d "$d/res" ] || S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# aapt v1 knows only the long form of an id item.
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
# The merged manifest, as a host app's build makes it, with this package as the application id.
sed 's/${applicationId}/vn.lanralix.android.chat/' ../src/main/AndroidManifest.xml > AndroidManifest.xml
mkdir -p r
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk --extra-packages "${P#:}"
