/*
 * Tests build one JsSide per activity, make views with createView, give them a surface, send
 * commands, and read what came back through events and last. Every step that queues work ends in
 * idle, which drains the GL looper and then the main looper a few times. That way, posts, frame
 * callbacks and the events they send are done before any assert.
 */
package com.pridevan.maphi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.pridevan.mge.MaphiView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays React Native's and the JS app's part for the tests and the start example: takes the
 * packages from the app's ReactNativeHost, creates their modules and view managers, and records
 * every event that JS receives.
 */
class JsSide implements RCTEventEmitter {
    /** One event as JS receives it. */
    static final class Received {
        final int tag;
        final String name;
        /**
         * Copied to a HashMap at receipt, so asserts compare it with plain Map values.
         */
        final Map<String, Object> payload;

        Received(int tag, String name, Map<String, Object> payload) {
            this.tag = tag;
            this.name = name;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "view " + tag + " " + name + " " + payload;
        }
    }

    /** A JS promise: what it was resolved with, or rejected with. */
    static final class JsPromise implements Promise {
        /**
         * Set by whichever thread settles the promise and read by the test thread after idle.
         */
        volatile Object value;
        volatile Throwable error;

        @Override
        public void resolve(Object value) {
            // Maps become HashMaps so asserts can compare them with Map.of; any other value is
            // kept as it came.
            this.value = value instanceof WritableNativeMap ? ((WritableNativeMap) value).toHashMap() : value;
        }

        @Override
        public void reject(Throwable throwable) {
            error = throwable;
        }
    }

    /**
     * Copy-on-write, so receiveEvent may add while a test walks the list in last.
     */
    final List<Received> events = new CopyOnWriteArrayList<>();
    final Activity activity;
    final ReactApplicationContext context;
    /**
     * Keyed by getName; when two packages give the same name, the later package's entry replaces
     * the earlier one.
     */
    final Map<String, NativeModule> modules = new HashMap<>();
    final Map<String, ViewManager<?, ?>> viewManagers = new HashMap<>();
    boolean print;

    JsSide(Activity activity) {
        this.activity = activity;
        context = new ReactApplicationContext(activity.getApplication());
        // Registering this as the event emitter routes events sent through the context to
        // receiveEvent.
        context.registerModule(RCTEventEmitter.class, this);
        context.registerModule(UIManagerModule.class, new UIManagerModule(context));
        ReactApplication app = (ReactApplication) activity.getApplication();
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            reactPackage.createNativeModules(context).forEach(module -> modules.put(module.getName(), module));
            reactPackage.createViewManagers(context).forEach(manager -> viewManagers.put(manager.getName(), manager));
        }
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        Received received = new Received(targetTag, eventName, ((WritableNativeMap) event).toHashMap());
        events.add(received);
        if (print) {
            System.out.println("JS got " + received);
        }
    }

    Received last(String name) {
        // Walks from the newest event back, so the latest of that name wins; null means none was
        // received, which tests check with assertNull.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }

    RNTMaphiViewManager viewManager() {
        return (RNTMaphiViewManager) viewManagers.get("RNTMaphi");
    }

    RNTMaphiManager module() {
        return (RNTMaphiManager) modules.get("RNTMaphi");
    }

    /** A RNTMaphi view with React tag `tag`, placed in the activity. */
    ReactMaphiView createView(int tag) {
        ReactMaphiView view = viewManager().createViewInstance(new ThemedReactContext(context, activity));
        // The id serves as the React tag, which events carry back in Received.tag.
        view.setId(tag);
        activity.addContentView(view, new ViewGroup.LayoutParams(400, 300));
        return view;
    }

    /** Hands the view a surface, as Android's compositor would. */
    SurfaceTexture giveSurface(ReactMaphiView view, int width, int height) {
        // No compositor runs under Robolectric, so the listener is called directly, then idle lets
        // the GL thread attach the view and create its window.
        SurfaceTexture surface = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, width, height);
        idle();
        return surface;
    }

    void command(ReactMaphiView view, String name, Object... args) {
        // The command name is mapped to its id through getCommandsMap and the arguments are
        // wrapped as a JS array; idle then lets the GL thread run it and send its events.
        viewManager().receiveCommand(view, viewManager().getCommandsMap().get(name), JavaOnlyArray.of(args));
        idle();
    }

    /** Runs what the GL thread and the main thread's frames have queued until both rest. */
    static void idle() {
        // Work hops between loopers: a GL action posts requestFrame to main, and the main frame
        // callback posts doFrame back to GL. Each pass lets it hop once more; three passes is a
        // fixed bound, so longer chains stay queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(MaphiView.Companion.getInstance().getHandler().getLooper()).idle();
            shadowOf(getMainLooper()).idle();
        }
    }
}
