#!/bin/sh
# Stand-in for the installation's launcher script that UnixLauncher names (<installation>/bin/norterex.sh): starts NorteRex
# from this checkout; while one runs on the same settings, a start hands the repository given to it instead.
exec mvn -q -f "$(dirname "$0")/../pom.xml" compile exec:java -Dexec.args="$*"
