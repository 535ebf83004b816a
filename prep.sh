#!/bin/sh
# Unpacks the AAR dependencies (copied to target/aar by Maven), puts their classes on the class
# path (target/classes), links all resources with aapt into R.java and resources.ap_, and writes
# the view bindings.
set -e
t=target
mkdir -p $t/classes
cd $t/aar
for f in *.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d
  (cd $d && jar xf ../$f)
  if [ -f $d/classes.jar ]; then (cd ../classes && jar xf ../aar/$d/classes.jar); fi
  # aapt (v1) does not read the <id name=".."/> form that newer AARs use
  if [ -f $d/res/values/values.xml ]; then sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<attr name="android:lStar"/>##g; /<item name="android:lStar">/d' $d/res/values/values.xml; fi
  # nor forward references to ids that a layout declares later
  if [ -d $d/res ]; then find $d/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +; fi
done
cd ../..
res=""; pk=""
for d in $t/aar/*/; do
  if [ -d $d/res ]; then res="$res -S $d/res"; pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages com.garlano.itunerlib:com.garlano.coreprovider.ads$pk \
  -J $t/generated-sources/r -F $t/resources.ap_
# androidx.core reads ColorStateListItem_android_lStar (an API 31 attr that aapt v1 drops
# above): point it at the library's own lStar attr, or every colour-state-list inflation fails
find $t/generated-sources/r -name R.java -exec sed -i -E 's/^( *)public static int ColorStateListItem_lStar *= *([0-9]+);/&\n\1public static int ColorStateListItem_android_lStar = \2;/' {} +
# view bindings, as the Android build would generate them
rm -rf $t/generated-sources/binding
python3 bindings.py src/main/res $t/generated-sources/binding
# Robolectric finds the linked resources through this file
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=emisoras.dominicanas.online.radio
P
