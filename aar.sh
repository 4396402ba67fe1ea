# 解开 AAR 的类；aapt 生成 R 与 target/res.apk（Debian 的 aapt 不认 <id>）；编译 stubs/ 供测试
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes target/test-classes
RES=(-S src/main/res)
PKG=
for a in ${1//:/ }; do
    d=target/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
    [ -d "$d/res" ] || continue
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    RES+=(-S "$d/res")
    PKG=$PKG:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKG#:}" -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/res.apk
javac -nowarn -source 8 -target 8 -d target/classes $(find target/r -name '*.java')
javac -nowarn -source 8 -target 8 -encoding UTF-8 -d target/test-classes $(find stubs -name '*.java')
