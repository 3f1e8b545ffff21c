#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the Android libraries' classes into target/classes (the androidx lifecycle
# classes moved to the android.arch names that support 28 uses), then makes the R classes and target/app.ap_ with aapt.
set -e
dpkg -s aapt android-framework-res libjarjar-java unzip >/dev/null 2>&1 || { apt-get update -q &&
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res libjarjar-java unzip; }
t=target
mkdir -p $t/classes $t/r $t/aar
printf 'rule androidx.lifecycle.** android.arch.lifecycle.@1\nrule androidx.arch.core.** android.arch.core.@1\n' > $t/rules.txt
res=() pkgs=()
for f in $t/dependency/*; do
    jar=$f
    if [[ $f == *.aar ]]; then
        d=$t/aar/$(basename "$f" .aar)
        unzip -oq "$f" -d "$d"
        jar=$d/classes.jar
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
    fi
    java -jar /usr/share/java/jarjar.jar process $t/rules.txt "$jar" $t/moved.jar
    unzip -oq $t/moved.jar -d $t/classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/r -F $t/app.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
