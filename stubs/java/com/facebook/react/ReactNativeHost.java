// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds the app's React Native settings and makes the instance manager once. */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(getPackages());
        }
        return reactInstanceManager;
    }
}
