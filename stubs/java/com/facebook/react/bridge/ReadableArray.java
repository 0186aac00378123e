// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

public interface ReadableArray {
    String getString(int index);

    int getInt(int index);
}
