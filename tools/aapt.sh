#!/bin/bash
# Unpacks AARs (copied by maven-dependency-plugin to target/aar/{main,all}), puts their classes on the
# class path (target/classes, test-only ones in target/test-classes), links resources with aapt v1,
# generates library R.java files and Robolectric's test_config.properties.
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd); T=$BASE/target; A=$T/aar
FRAMEWORK=${FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aapt-r $A/x $A/res
rm -rf $T/generated-sources/r/*
pkgs=(); resargs=()
for f in $A/all/*.aar; do
  n=$(basename $f .aar); d=$A/x/$n
  if [ ! -d $d ] || [ $f -nt $d ]; then rm -rf $d; unzip -q -o $f -d $d; touch $d; fi
  if [ -f $A/main/$n.aar ]; then cls=$T/classes; else cls=$T/test-classes; fi
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && { unzip -qq -o "$j" -d $cls -x META-INF/MANIFEST.MF module-info.class 2>&1 | grep -v 'caution: excluded' || true; }; done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # copy res and rewrite aapt2-only syntax / API 30+ bits that aapt v1 + API-29 framework-res reject (fixres.py)
    r=$A/res/$n; if [ ! -d $r ] || [ $d -nt $r ]; then rm -rf $r; cp -r $d/res $r; python3 $BASE/tools/fixres.py $r; fi
    resargs+=(-S $r)
  fi
  [ -s $d/R.txt ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)=$d/R.txt")
done
mkdir -p $T/assets   # the app has no assets
# app res: aapt v1 has no res/navigation type -> move graphs to res/xml and declare
# <item type="navigation" name="X">@xml/navigation__X</item> so R.navigation.X / @navigation/X keep working
rm -rf $T/res-app; cp -r $BASE/src/main/res $T/res-app
for nd in $T/res-app/navigation*; do
  [ -d "$nd" ] || continue; q=${nd##*/navigation}; mkdir -p $T/res-app/xml$q $T/res-app/values$q
  { echo '<resources>'; for f in $nd/*.xml; do b=$(basename $f .xml); mv $f $T/res-app/xml$q/navigation__$b.xml
      echo "  <item type=\"navigation\" name=\"$b\">@xml/navigation__$b</item>"; done; echo '</resources>'; } > $T/res-app/values$q/navigation__refs.xml
  rmdir $nd
done
python3 $BASE/tools/fixres.py $T/res-app
# aapt v1 wants ids pinned in public.xml to be declared in values (not only as @+id in layouts)
if [ -f $T/res-app/values/public.xml ]; then
  { echo '<resources>'; sed -n 's/.*<public type="id" name="\([^"]*\)".*/  <item type="id" name="\1"\/>/p' $T/res-app/values/public.xml; echo '</resources>'; } > $T/res-app/values/public__ids.xml
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $BASE/src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S $T/res-app "${resargs[@]}" -A $T/assets \
  -J $T/aapt-r --output-text-symbols $T/aapt-r -F $T/resources.ap_
# library R classes: only the symbols each AAR's R.txt lists, ids from the linked table (app R.java is checked in)
# undo the android:lStar stand-in (see fixres.py): 0x0101055b = android:isFeatureSplit, 0x01010647 = android:lStar
sed -i 's/0x0101055b/0x01010647/g; s/_android_isFeatureSplit /_android_lStar /' $T/aapt-r/R.txt
python3 $BASE/tools/genr.py $T/aapt-r/R.txt $T/generated-sources/r "${pkgs[@]}"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=mx.selnelin.casino
PROPS
