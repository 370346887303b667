#!/bin/sh
# Builds and runs Maven (default: the tests): ./build.sh [mvn args]. First fetches the AARs flat, merges
# their classes into target/deps.jar, and links all resources with aapt (target/app.apk, target/gen).
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci -s
A=target/aar CAP=node_modules/@capacitor/android/capacitor/src/main
if [ ! -f target/app.apk ]; then
  mkdir -p $A/classes target/gen
  for a in activity:activity:1.9.2 annotation:annotation-experimental:1.4.1 annotation:annotation-jvm:1.8.1:jar \
    appcompat:appcompat:1.7.0 appcompat:appcompat-resources:1.7.0 arch.core:core-common:2.2.0:jar \
    arch.core:core-runtime:2.2.0 collection:collection-jvm:1.4.2:jar concurrent:concurrent-futures:1.1.0:jar \
    coordinatorlayout:coordinatorlayout:1.2.0 core:core:1.15.0 cursoradapter:cursoradapter:1.0.0 \
    customview:customview:1.0.0 drawerlayout:drawerlayout:1.0.0 emoji2:emoji2:1.3.0 \
    emoji2:emoji2-views-helper:1.2.0 fragment:fragment:1.8.4 interpolator:interpolator:1.0.0 \
    lifecycle:lifecycle-common:2.6.2:jar lifecycle:lifecycle-livedata-core:2.6.1 lifecycle:lifecycle-process:2.4.1 \
    lifecycle:lifecycle-runtime:2.6.2 lifecycle:lifecycle-viewmodel:2.6.1 lifecycle:lifecycle-viewmodel-savedstate:2.6.1 \
    loader:loader:1.0.0 savedstate:savedstate:1.2.1 startup:startup-runtime:1.1.1 tracing:tracing:1.2.0 \
    vectordrawable:vectordrawable:1.1.0 vectordrawable:vectordrawable-animated:1.1.0 \
    versionedparcelable:versionedparcelable:1.1.1 viewpager:viewpager:1.0.0 webkit:webkit:1.12.1 \
    test:monitor:1.8.0 org.apache.cordova:framework:10.1.1 org.jetbrains.kotlin:kotlin-stdlib:1.8.22:jar \
    org.robolectric:android-all:14-robolectric-10818077:jar; do
    case $a in org.*) ;; *) a=androidx.$a;; esac
    case $a in *:jar) ;; *) a=$a:aar;; esac
    mvn -q dependency:copy -Dartifact=$a -DoutputDirectory=$A
  done
  cd $A
  for f in *.aar; do
    unzip -qo $f -d ${f%.aar}
    P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' ${f%.aar}/AndroidManifest.xml)
    if [ -d ${f%.aar}/res ]; then R="$R -S $A/${f%.aar}/res"; fi
  done
  for f in */classes.jar *.jar; do case $f in android-all*) ;; *) unzip -qo $f -d classes;; esac; done
  jar cf ../deps.jar -C classes . && cd ../..
  # aapt 1 reads ids only as <item type="id">
  find $A -path '*/values*/*.xml' | xargs sed -i 's/<id name=/<item type="id" name=/g'
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $A/android-all-*.jar \
    -S src/main/res -S $CAP/res $R -A src/main/assets -A $CAP/assets -J target/gen -F target/app.apk \
    --extra-packages com.getcapacitor.android$P
  rm target/gen/com/selsara/saynote/R.java
fi
mvn -q test "$@"
