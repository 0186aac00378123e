/*
 * Application entry point that configures JavaCPP, installs multidex, initializes Firebase and
 * SoLoader, and supplies a ReactNativeHost whose packages are the autolinked list plus
 * MaphiPackage.
 */
package com.pridevan.maphi;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.firebase.FirebaseApp;

import java.util.List;

public final class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost;

    /**
     * The property is set in the constructor so it is in place before any JavaCPP pointer is
     * created, which means native memory is freed only by explicit deallocate calls or a
     * PointerScope, as ScriptCallTask and AnyFunction.call do.
     */
    public MainApplication() {
        // Native pointers are not released by JavaCPP's garbage collection hooks.
        System.setProperty("org.bytedeco.javacpp.nopointergc", "true");

        this.reactNativeHost = new ReactNativeHost(this) {

            @Override
            protected String getJSMainModuleName() {
                return "index";
            }

            @Override
            public boolean getUseDeveloperSupport() {
                // Developer support is off, so the bundle is loaded from the packaged assets and
                // not from a development server.
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                List<ReactPackage> packages = new PackageList(this).getPackages();
                packages.add(new MaphiPackage());
                return packages;
            }
        };
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return this.reactNativeHost;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded during
        // onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        SoLoader.init(this, false);
    }
}
