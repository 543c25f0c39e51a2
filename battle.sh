#!/bin/sh
# Runs battles/viper.battle, Viper against sample robots, in Debian's Robocode with the robot
# that `mvn verify` built. Arguments go to Robocode: -nodisplay runs it headless.
set -e
cd "$(dirname "$0")"
home="$PWD/target/battle"
mkdir -p "$home/robots"
cp -r /usr/share/games/robocode/robots/sample target/viper-1.0.jar "$home/robots/"
export JDK_JAVA_OPTIONS="--add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-exports=java.desktop/sun.awt=ALL-UNNAMED"
exec java -Xmx512M -DWORKINGDIRECTORY="$home" -cp /usr/share/java/robocode.jar robocode.Robocode -battle battles/viper.battle "$@"
