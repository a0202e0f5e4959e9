/*
 * Stands in for React Native under Robolectric, so the library runs without a JS engine. A dynamic
 * proxy answers every call the context makes on its CatalystInstance, records receiveEvent into
 * events, and runs queued work at once. call, createView, update, command and drop then drive
 * modules and managers as the bridge and the UIManager would. Views and modules come from
 * AlmaRapPackage, so the tests go through the same lists an app would register.
 */
package fi.seltemex.rap.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * React Native's part, played under Robolectric: a ReactApplicationContext whose JS side (a
 * CatalystInstance proxy) records each direct event that a view sends, an activity as the current
 * one, the library's package as an app lists it, module methods called with a PromiseImpl, and
 * views made and driven as React Native's UIManager does.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class JsSide {
  // tag is the view id passed to receiveEvent, which is the tag the view was created with.
  record Event(int tag, String name, ReadableMap data) {}

  final List<Event> events = new ArrayList<>();
  final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  final ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
  final ThemedReactContext themedContext;
  private final Map<String, NativeModule> modules = new HashMap<>();
  private final Map<String, ViewManager> managers = new HashMap<>();
  private final boolean print;

  JsSide(boolean print) {
    this.print = print;
    // Lets React Native's classes load without their native libraries.
    SoLoader.setInTestMode();
    context.initializeWithInstance(proxy(CatalystInstance.class));
    // Resumed with the activity before any view is made, so the context has a current activity in
    // the resumed state.
    context.onHostResume(activity);
    themedContext = new ThemedReactContext(context, activity);
    AlmaRapPackage reactPackage = new AlmaRapPackage();
    for (NativeModule module : reactPackage.createNativeModules(context)) {
      // Modules and managers are keyed by getName, the names the tests pass in.
      modules.put(module.getName(), module);
    }
    for (ViewManager manager : reactPackage.createViewManagers(context)) {
      managers.put(manager.getName(), manager);
    }
  }

  /**
   * Calls a module's @ReactMethod as JS does; gives what it resolved, "rejected: message", or
   * "no answer" after five seconds.
   */
  Object call(String module, String method, Object... args) throws Exception {
    List<Object> answers = new ArrayList<>();
    // Resolve records the first argument; reject records its message, read from the first argument
    // as a map.
    Promise promise = new PromiseImpl(
      resolved -> answers.add(resolved[0]),
      rejected -> answers.add("rejected: " + ((ReadableMap) rejected[0]).getString("message")));
    // The promise goes last, where a @ReactMethod that answers through a promise takes it.
    Object[] withPromise = Arrays.copyOf(args, args.length + 1);
    withPromise[args.length] = promise;
    for (Method candidate : modules.get(module).getClass().getMethods()) {
      if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
        candidate.invoke(modules.get(module), withPromise);
      }
    }
    // Up to 250 rounds of running the main looper and then sleeping 20 ms, about five seconds, for
    // answers that come from a later looper message or another thread.
    for (int i = 0; i < 250 && answers.isEmpty(); i++) {
      idle();
      Thread.sleep(answers.isEmpty() ? 20 : 0);
    }
    if (print) {
      System.out.println(module + "." + method + Arrays.toString(args) + " -> " + answers);
    }
    return answers.isEmpty() ? "no answer" : answers.get(0);
  }

  /** Creates a view with its first props, as React Native's UIManager does. */
  <V extends View> V createView(String manager, int tag, Object... props) {
    V view = (V) managers.get(manager).createView(tag, themedContext,
      new ReactStylesDiffMap(JavaOnlyMap.of(props)), null, new JSResponderHandler());
    // Runs whatever the view posted while being created, so it is set up by the time it is
    // returned.
    idle();
    return view;
  }

  void update(String manager, View view, Object... props) {
    managers.get(manager).updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
  }

  void command(String manager, View view, int commandId, Object... args) {
    managers.get(manager).receiveCommand(view, commandId, JavaOnlyArray.of(args));
    // Runs the main looper so that ad callbacks posted by the load have fired before the test
    // reads events.
    idle();
  }

  void drop(String manager, View view) {
    managers.get(manager).onDropViewInstance(view);
  }

  /** The last event of that name, or null. */
  ReadableMap event(String name) {
    ReadableMap last = null;
    for (Event event : events) {
      last = event.name().equals(name) ? event.data() : last;
    }
    return last;
  }

  List<String> eventNames() {
    List<String> names = new ArrayList<>();
    events.forEach(event -> names.add(event.name()));
    return names;
  }

  void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Answers for the CatalystInstance, its queues and the event emitter alike. */
  private <T> T proxy(Class<T> type) {
    // One handler serves every proxied interface, and each call that returns an interface gets a
    // new proxy, so chains of calls from the context reach a usable object.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
      (self, method, args) -> {
        Class<?> returns = method.getReturnType();
        switch (method.getName()) {
          case "receiveEvent":
            events.add(new Event((int) args[0], (String) args[1], (ReadableMap) args[2]));
            if (print) {
              System.out.println("event " + args[1] + " from view " + args[0] + ": " + args[2]);
            }
            return null;
          case "getJSModule":
            return proxy(RCTEventEmitter.class);
          // Queued work runs at once on the caller's thread, so the test sees its effects without
          // waiting.
          case "runOnQueue":
            ((Runnable) args[0]).run();
            return returns == boolean.class ? true : null;
          case "isOnThread":
            return true;
          case "hashCode":
            // Identity hashCode and equals keep proxies usable as map keys; the default branch
            // would make every proxy unequal to itself.
            return System.identityHashCode(self);
          case "equals":
            return self == args[0];
          default:
            if (returns.isInterface()) {
              return proxy(returns);
            }
            return returns == boolean.class ? false : returns == long.class ? 0L
              : returns == int.class ? 0 : null;
        }
      });
  }
}
