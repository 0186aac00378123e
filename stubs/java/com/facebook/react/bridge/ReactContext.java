// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Context through which native code reaches the JS modules and the native modules. */
public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> modules;

    public ReactContext(Context base) {
        this(base, new ConcurrentHashMap<>());
    }

    protected ReactContext(Context base, ReactContext modulesOf) {
        this(base, modulesOf.modules);
    }

    private ReactContext(Context base, Map<Class<?>, Object> modules) {
        super(base);
        this.modules = modules;
    }

    /** Host side: the JS side's module object, or a native module, under the type it is asked by. */
    public <T> void registerModule(Class<T> type, T module) {
        modules.put(type, module);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        // A type that was never registered gives null here, while React Native hands back a proxy
        // for any JavaScriptModule interface it is asked for.
        return type.cast(modules.get(type));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        return type.cast(modules.get(type));
    }
}
