#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt into target/resources.ap_ for Robolectric.
# The committed R.java stays the app's R class: every resource defined here keeps its id from it
# (a public.xml made from R.java), and aapt's --extra-packages gives FlatUI and EazeGraph their R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${T:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
RJAVA=src/main/java/com/telrilio/jiancai/R.java
rm -rf $T/aar/support-v4 $T/aar/flatui $T/aar/eazegraph $T/res-gen $T/aapt $T/generated-sources/aapt
mkdir -p $T/classes $T/res-gen/values $T/aapt/r $T/generated-sources/aapt $T/test-classes/com/android/tools
for a in support-v4 flatui eazegraph; do
  unzip -qo $T/aar/$a.aar -d $T/aar/$a
  for j in $T/aar/$a/classes.jar $T/aar/$a/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
done
for a in monitor espresso-idling-resource; do unzip -p $T/aar/$a.aar classes.jar > $T/aar/$a.jar; unzip -qo $T/aar/$a.jar -d $T/test-classes; done
# type name value of each int in R.java
awk '/static final class/ {t=$5} /public static final int / {gsub(/[;=]/," "); print t, $5, $6}' $RJAVA > $T/aapt/rjava.txt
{ echo '<resources>'; awk '$1=="id" {print "<item type=\"id\" name=\"" $2 "\"/>"}' $T/aapt/rjava.txt; echo '</resources>'; } > $T/res-gen/values/ids.xml
pkg() {
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
    -S $T/res-gen -S src/main/res -S $T/aar/flatui/res -S $T/aar/eazegraph/res "$@"
}
pkg -J $T/aapt/r --output-text-symbols $T/aapt
# pin every defined resource that R.java names to R.java's id
awk 'NR==FNR { if ($1=="int" && $2!="styleable") d[$2" "$3]=1; next }
     FNR==1 { print "<resources>" }
     ($1" "$2) in d { printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, $3 }
     END { print "</resources>" }' $T/aapt/R.txt $T/aapt/rjava.txt > $T/res-gen/values/public.xml
rm -rf $T/aapt/r && mkdir -p $T/aapt/r
pkg -A $T/aar/flatui/assets -F $T/resources.ap_ -m -J $T/aapt/r --extra-packages com.cengalabs.flatui:org.eazegraph.lib
for p in com/cengalabs/flatui org/eazegraph/lib; do
  mkdir -p $T/generated-sources/aapt/$p && cp $T/aapt/r/$p/R.java $T/generated-sources/aapt/$p/
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/aar/flatui/assets
android_custom_package=com.telrilio.jiancai
PROPS
