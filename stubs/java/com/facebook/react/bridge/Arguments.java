// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
