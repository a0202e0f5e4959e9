// Stand-in for React Native's JNI-backed WritableNativeMap, whose native library (libreactnativejni)
// loads only on Android. It hands on to React Native's own JavaOnlyMap, and the build puts it ahead
// of React Native's class of the same name.
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {}
