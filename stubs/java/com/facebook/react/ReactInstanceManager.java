// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react;

import java.util.List;

/** Keeps the packages that the host's getPackages returned when the manager was made. */
public class ReactInstanceManager {
    private final List<ReactPackage> packages;

    ReactInstanceManager(List<ReactPackage> packages) {
        this.packages = packages;
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }
}
