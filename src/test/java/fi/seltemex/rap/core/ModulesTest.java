/*
 * Drives the package's native modules the way JavaScript would, through JsSide.call with a module
 * name, a method name and its arguments, under the Robolectric runner. One test checks that the
 * package hands out all four modules and both view managers. The rest exercise the storage module
 * on shared preferences, and check that the advertising-id, billing and in-app-update modules
 * still answer when Google Play is absent. Each test builds on the state its own earlier calls
 * leave, so the order of calls inside a test matters.
 */
package fi.seltemex.rap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native modules, called through the package as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
  private static final String STORAGE = "AlmaCoreNativeStorage";
  /**
   * JUnit makes a new test instance for every test method, so each test gets its own JsSide and
   * context rather than sharing one.
   */
  private final JsSide js = new JsSide(false);

  @Test
  public void packageGivesEveryModuleAndViewManager() {
    AlmaRapPackage reactPackage = new AlmaRapPackage();
    // Four modules: storage, advertising id, billing and in-app update, the ones the tests below
    // call by name.
    assertEquals(4, reactPackage.createNativeModules(js.context).size());
    // The view managers are checked by position, so reordering them in the package breaks these
    // two lines.
    assertEquals("ARBanner", reactPackage.createViewManagers(js.context).get(0).getName());
    assertEquals("ArInterstitial", reactPackage.createViewManagers(js.context).get(1).getName());
  }

  @Test
  public void storesReadsAndRemovesOneValue() throws Exception {
    js.call(STORAGE, "set", "name", "Alma");
    assertEquals("Alma", js.call(STORAGE, "get", "name"));
    js.call(STORAGE, "clear", "name");
    assertNull(js.call(STORAGE, "get", "name"));
  }

  @Test
  public void readsWritesAndRemovesSeveralKeys() throws Exception {
    js.call(STORAGE, "setMultiple", JavaOnlyMap.of("a", "1", "b", "2"));
    // Answers come back in the order the keys were asked for, with null in the slot of a key that
    // was never set, here index 1.
    ReadableArray values = (ReadableArray) js.call(STORAGE, "getMultiple", JavaOnlyArray.of("a", "missing", "b"));
    assertEquals("1", values.getString(0));
    assertTrue(values.isNull(1));
    assertEquals("2", values.getString(2));
    js.call(STORAGE, "clearMultiple", JavaOnlyArray.of("a", "b"));
    assertTrue(((ReadableArray) js.call(STORAGE, "getMultiple", JavaOnlyArray.of("a"))).isNull(0));
  }

  @Test
  public void getAllGivesAnIntBackAsTextAndClearAllEmptiesTheStore() throws Exception {
    js.call(STORAGE, "set", "a", "x");
    js.call(STORAGE, "setInt", "count", 5);
    ReadableMap all = (ReadableMap) js.call(STORAGE, "getAll");
    assertEquals("x", all.getString("a"));
    // An int stored with setInt, here 5, is read back by getAll as the string "5", not as a
    // number.
    assertEquals("5", all.getString("count"));
    js.call(STORAGE, "clearAll");
    assertEquals(0, ((ReadableMap) js.call(STORAGE, "getAll")).toHashMap().size());
  }

  @Test
  public void setNameSwitchesThePreferencesFile() throws Exception {
    // Before setName is called, the module uses the app's default preferences file, named after
    // the package plus _preferences.
    assertEquals(js.context.getPackageName() + "_preferences", js.call(STORAGE, "getName"));
    js.call(STORAGE, "set", "k", "default file");
    js.call(STORAGE, "setName", "other");
    assertEquals("other", js.call(STORAGE, "getName"));
    // The other file holds no k yet, so the earlier write went only to the default file.
    assertNull(js.call(STORAGE, "get", "k"));
    js.call(STORAGE, "set", "k", "other file");
    assertEquals("other file", js.context.getSharedPreferences("other", 0).getString("k", null));
    js.call(STORAGE, "setName", js.context.getPackageName() + "_preferences");
    // Switching back shows that the default file kept its value while the other file was in use.
    assertEquals("default file", js.call(STORAGE, "get", "k"));
  }

  @Test
  public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
    ReadableMap id = (ReadableMap) js.call("AlmaRapAdvertisingId", "getId");
    // Without Google Play services the id is empty text, yet the status still reads authorized,
    // and requestPermission answers with an equal map.
    assertEquals("", id.getString("id"));
    assertEquals("authorized", id.getString("status"));
    assertEquals(id, js.call("AlmaRapAdvertisingId", "requestPermission"));
  }

  @Test
  public void billingAnswersErrorWithoutPlayStore() throws Exception {
    String billing = "AlmaRapBillingModule";
    // With no Play Store, both connection calls answer ERROR and no billing token exists.
    assertEquals("ERROR", js.call(billing, "connectToGooglePlay"));
    assertEquals("ERROR", js.call(billing, "setAlternativeBillingOnlyAvailable"));
    assertNull(js.call(billing, "getBillingToken"));
  }

  @Test
  public void billingDialogIsShownOverTheCurrentActivity() throws Exception {
    String billing = "AlmaRapBillingModule";
    js.call(billing, "connectToGooglePlay");
    // While an activity is current, the dialog has no choice yet and answers "no answer".
    assertEquals("no answer", js.call(billing, "getDialoqueResult"));
    // Once the host is destroyed no activity is current, so the rejection reaches the test as the
    // cause of the InvocationTargetException that the reflective call throws.
    js.context.onHostDestroy();
    try {
      js.call(billing, "getDialoqueResult");
      fail();
    } catch (InvocationTargetException ex) {
      assertEquals("Please provide a valid activity.", ex.getCause().getMessage());
    }
  }

  @Test
  public void inAppUpdateFailsWithoutPlayStore() throws Exception {
    // The failed update comes back as rejection text rather than as a thrown exception, and
    // installUpdate then answers false.
    assertTrue(((String) js.call("CoreInAppUpdate", "startUpdate", 1)).startsWith("rejected: startUpdate failure"));
    assertEquals(false, js.call("CoreInAppUpdate", "installUpdate"));
  }
}
