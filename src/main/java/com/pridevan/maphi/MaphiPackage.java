/*
 * Registers the app's native pieces with React Native: RNTMaphiManager as the module JavaScript
 * calls and RNTMaphiViewManager as the view manager. Each call builds new instances in fixed-size
 * lists.
 */
package com.pridevan.maphi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public final class MaphiPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        return Arrays.asList(new RNTMaphiManager(reactApplicationContext));
    }

    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Arrays.asList(new RNTMaphiViewManager());
    }
}
