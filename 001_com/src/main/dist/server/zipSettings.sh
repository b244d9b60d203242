#!/bin/sh
# Packs the settings (tmp/xml of the working directory) into /tmp/settings.trs (run as
# ./zipSettings.sh from the working directory).
rm -f /tmp/settings.trs
cd tmp && zip -qr /tmp/settings.trs xml
