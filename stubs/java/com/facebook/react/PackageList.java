// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

/** What autolinking generates; no package is autolinked here, so the list starts empty. */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        // Stub: always returns an empty list, while React Native's generated PackageList always
        // holds MainReactPackage.
        return new ArrayList<>();
    }
}
