#!/bin/sh
# Unpacks the settings archive /tmp/settings.trs made by zipSettings.sh over tmp/xml of the working
# directory (run as ./unzipSettings.sh from the working directory).
unzip -oq /tmp/settings.trs -d tmp
