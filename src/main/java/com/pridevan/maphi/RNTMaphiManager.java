/*
 * Native module exposed to JavaScript as "RNTMaphi". Its only method queues a ScriptCallTask on
 * the MaphiView instance, and that task settles the promise later.
 */
package com.pridevan.maphi;

import com.pridevan.mge.MaphiView;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.logging.Logger;

public final class RNTMaphiManager extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "RNTMaphi";

    public RNTMaphiManager(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        // Runs for every module instance, and the runtime ignores a repeated load of the same
        // library in the same class loader.
        System.loadLibrary("MaphiAlgebraViewer");
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public final void call(String name, Dynamic arg, Promise promise) {
        Logger.info("RTNMaphiManager.call(" + name + ", ... )");
        // The promise is not settled here but by the queued task when MaphiView runs it.
        MaphiView.Companion.getInstance().postAction(new ScriptCallTask(name, promise, arg));
    }
}
