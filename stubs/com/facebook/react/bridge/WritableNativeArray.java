// Stand-in for React Native's JNI-backed WritableNativeArray, whose native library
// (libreactnativejni) loads only on Android. It hands on to React Native's own JavaOnlyArray, and
// the build puts it ahead of React Native's class of the same name.
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {}
