#!/bin/sh
# Builds the JNI stand-in britevan_jni.c into both libraries that com.britevan loads,
# libcom_britevan_AAC2WAV.so and libcom_britevan_TS2PS.so: build.sh <JDK home> <output folder>
set -e
mkdir -p "$2"
gcc -O2 -shared -fPIC -I"$1/include" -I"$1/include/linux" "$(dirname "$0")/britevan_jni.c" \
	-o "$2/libcom_britevan_AAC2WAV.so" $(pkg-config --cflags --libs libavformat libavcodec libswresample libavutil)
cp "$2/libcom_britevan_AAC2WAV.so" "$2/libcom_britevan_TS2PS.so"
