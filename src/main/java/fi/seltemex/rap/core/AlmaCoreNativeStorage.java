/*
 * Exposes one SharedPreferences file to JavaScript as a promise-based key-value store of strings.
 * Every call reopens the file named by preferencesName, which starts as the package name plus
 * "_preferences"; setName switches later calls to another file. Writes use commit, so a write
 * promise resolves only after the change has been saved synchronously. Reads resolve null for keys
 * that are missing.
 */
package fi.seltemex.rap.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Map;

@ReactModule(name = AlmaCoreNativeStorage.NAME)
public class AlmaCoreNativeStorage extends ReactContextBaseJavaModule {
  public static final String NAME = "AlmaCoreNativeStorage";
  private final ReactApplicationContext reactContext;
  /**
   * Mutable so setName can redirect all later reads and writes; it is not persisted, so a new
   * module instance starts at the default again.
   */
  private String preferencesName;

  public AlmaCoreNativeStorage(@NonNull ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;

    preferencesName = reactContext.getPackageName() + "_preferences";
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void get(String key, Promise promise) {
    // A missing key resolves the promise with null.
    String data = getPreferences().getString(key, null);
    promise.resolve(data);
  }

  @ReactMethod
  public void setInt(String key, Integer value, Promise promise) {
    // Stored as an int, so getAll returns it in text form, e.g. 5 becomes "5".
    getEditor().putInt(key, value).commit();
    promise.resolve(null);
  }

  @ReactMethod
  public void set(String key, String value, Promise promise) {
    getEditor().putString(key, value).commit();
    promise.resolve(null);
  }

  @ReactMethod
  public void clear(String key, Promise promise) {
    getEditor().remove(key).commit();
    promise.resolve(null);
  }

  @ReactMethod
  public void getMultiple(ReadableArray keys, Promise promise) {
    WritableArray data = Arguments.createArray();
    for (int i = 0; i < keys.size(); i++ ) {
      // Results keep the order of the requested keys, with null for each missing one.
      data.pushString(getPreferences().getString(keys.getString(i), null));
    }
    promise.resolve(data);
  }

  @ReactMethod
  public void setMultiple(ReadableMap keyValuePairs, Promise promise) {
    SharedPreferences.Editor edit = getEditor();
    ReadableMapKeySetIterator iterator = keyValuePairs.keySetIterator();

    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      // FIXME optimize writing multiple preferences.
      edit.putString(key, keyValuePairs.getString(key)).commit();
    }
    promise.resolve(null);
  }

  @ReactMethod
  public void clearMultiple(ReadableArray keys, Promise promise) {
    SharedPreferences.Editor edit = getEditor();
    for (int i = 0; i < keys.size(); i++ ) {
      edit.remove(keys.getString(i));
    }
    // Single commit() writes faster than multiple ones with shared preferences.
    edit.commit();

    promise.resolve(null);
  }

  @ReactMethod
  public void getAll(Promise promise) {
    WritableMap data = Arguments.createMap();
    Map<String, ?> map = getPreferences().getAll();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      // Every value is converted with toString, so ints and strings both arrive as text.
      data.putString(entry.getKey(), entry.getValue().toString());
    }
    promise.resolve(data);
  }

  @ReactMethod
  public void clearAll(Promise promise) {
    SharedPreferences.Editor edit = getEditor();
    Map<String, ?> map = getPreferences().getAll();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      // Removes each key from the current snapshot in one editor and commits once.
      edit.remove(entry.getKey());
    }
    edit.commit();

    promise.resolve(null);
  }

  @ReactMethod
  public void setName(String name, Promise promise) {
    // Changes only the name; no data is copied, and the old file keeps its contents.
    preferencesName = name;
    promise.resolve(null);
  }

  @ReactMethod
  public void getName(Promise promise) {
    promise.resolve(preferencesName);
  }

  private SharedPreferences getPreferences() {
    // MODE_PRIVATE keeps the file readable only by this app.
    return getReactApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor getEditor() {
    return getPreferences().edit();
  }
}
