// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

/** A module that lives on the JS side and is called from native code. */
public interface JavaScriptModule {
}
