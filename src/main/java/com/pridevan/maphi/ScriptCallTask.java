/*
 * Wraps one JavaScript call as a Kotlin zero-argument function so MaphiView.postAction can run it
 * later. When it runs, it fetches the script's interface map, calls the named entry with the
 * converted argument, and resolves or rejects the promise.
 */
package com.pridevan.maphi;

import com.pridevan.mge.MaphiAPI;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.Promise;

import app.logging.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.bytedeco.javacpp.PointerScope;

final class ScriptCallTask extends Lambda<Unit> implements Function0<Unit> {
    final Dynamic arg;
    final String name;
    final Promise promise;

    ScriptCallTask(String name, Promise promise, Dynamic arg) {
        // Arity 0 matches Function0.
        super(0);
        this.name = name;
        this.promise = promise;
        this.arg = arg;
    }

    @Override
    public Unit invoke() {
        execute();
        return Unit.INSTANCE;
    }

    // Calls the named function of the script's interface and resolves the promise with its result.
    public final void execute() {

        Logger.info("RTNMaphiManager.call(" + this.name + ", ... ) event");
        try {
            MaphiAPI.AndroidState androidState = ReactMaphiView.Companion.getAndroidState();
            // Native objects created inside this scope are attached to it, and the result is
            // converted to a Java value before they are freed; try-with-resources closes the scope
            // even when a step throws.
            try (PointerScope pointerScope = new PointerScope()) {
                MaphiAPI.GlueAny script = MaphiAPI.runScript(androidState, "typescript");
                MaphiAPI.GlueAny scriptInterface = script.asGlueMap().getValue("getInterface").asAnyFunction().call();
                MaphiAPI.GlueAny result = scriptInterface.asGlueMap().getValue(this.name).asAnyFunction().call(ValueConverter.INSTANCE.dynamicToGlue(this.arg));
                this.promise.resolve(ValueConverter.INSTANCE.glueToJava(result));
                pointerScope.deallocate();
            }
        } catch (Exception exc) {
            Logger.error("reject(" + exc + ")");
            this.promise.reject(exc);
        }
    }
}
