#!/bin/bash
# Makes the placeholder sounds (a tenth of a second of silence each) that SoundPlayer and
# SoundManager load from assets: sounds/sfx/<SoundPlayer.soundNames>.ogg, sounds/music/*.mp3,
# and the font MissionsView loads (a copy of a DejaVu font). Needs sox, vorbis-tools, lame.
# Run from the repo root: bash tools/sounds.sh
set -e
A=src/main/assets
mkdir -p $A/sounds/sfx $A/sounds/music $A/fonts
sox -n -r 22050 -c 1 -b 16 /tmp/silence.wav trim 0 0.1
for n in $(grep -o '^ *"[A-Za-z0-9]*",' src/main/java/unnamed/SoundPlayer.java | tr -d ' ",'); do
  oggenc -Q -q 0 -o $A/sounds/sfx/$n.ogg /tmp/silence.wav
done
for n in 3stortion_112 scream_112; do lame --quiet -b 32 /tmp/silence.wav $A/sounds/music/$n.mp3; done
cp /usr/share/fonts/truetype/dejavu/DejaVuSerifCondensed-Bold.ttf $A/fonts/truelove_bold.ttf
